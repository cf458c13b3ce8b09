/*
 * Binds one item to the long-press callback, so calling it with no arguments runs onLongPress with
 * that item.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.ContinueWatchingItem

class ContinueWatchingLongPress(
    private val onLongPress: (ContinueWatchingItem) -> Unit,
    private val item: ContinueWatchingItem,
) : () -> Unit {
    override fun invoke() = onLongPress(item)
}
