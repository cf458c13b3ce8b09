/*
 * Maps a list index to the key of the item at that index.
 */
package com.jaltelor.app.ui.feature.admin

internal class MoviesTabKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
