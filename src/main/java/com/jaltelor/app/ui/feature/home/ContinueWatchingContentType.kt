/*
 * Maps a list index to the content type of the continue-watching item there; an index outside the
 * list throws.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.ContinueWatchingItem

class ContinueWatchingContentType(
    private val contentType: (ContinueWatchingItem) -> Any?,
    private val items: List<ContinueWatchingItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
