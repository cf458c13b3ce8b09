/*
 * Turns a per-row key function into an index-based one; index must lie within items.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.BrowseRow

internal class HomeItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<BrowseRow>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
