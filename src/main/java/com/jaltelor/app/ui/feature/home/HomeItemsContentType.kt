/*
 * Turns a per-row contentType function into an index-based one by looking each index up in items.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.BrowseRow

internal class HomeItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<BrowseRow>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
