/*
 * Turns an item-based key lambda into an index-based one by calling key on the continue-watching
 * item at each index.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.ContinueWatchingItem

class ContinueWatchingKey(
    private val key: (ContinueWatchingItem) -> Any,
    private val items: List<ContinueWatchingItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
