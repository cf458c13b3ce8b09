/*
 * Maps a list index to the content type of the string at that index.
 */
package com.jaltelor.app.ui.feature.home

class CategoryPillContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
