/*
 * Binds one item to the resume callback, so calling it with no arguments runs onResume with that
 * item.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.ContinueWatchingItem

class ContinueWatchingResume(
    private val onResume: (ContinueWatchingItem) -> Unit,
    private val item: ContinueWatchingItem,
) : () -> Unit {
    override fun invoke() = onResume(item)
}
