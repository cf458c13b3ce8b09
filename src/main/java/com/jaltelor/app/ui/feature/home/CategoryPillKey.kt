/*
 * Maps a list index to the key made for the string at that index.
 */
package com.jaltelor.app.ui.feature.home

class CategoryPillKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
