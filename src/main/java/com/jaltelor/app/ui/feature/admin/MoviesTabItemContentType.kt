/*
 * Maps a lazy-list index to the content type that the given selector yields for that movie.
 */
package com.jaltelor.app.ui.feature.admin

import com.jaltelor.app.core.network.dto.AdminTitle

class MoviesTabItemContentType(
    private val contentType: (AdminTitle) -> Any?,
    private val items: List<AdminTitle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
