/*
 * Maps a list index to the content type of the item at that index.
 */
package com.jaltelor.app.ui.feature.admin

internal class ActivityTabContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
