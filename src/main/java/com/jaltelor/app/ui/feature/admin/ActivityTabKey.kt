package com.jaltelor.app.ui.feature.admin

/** Maps an item index to the key of that item. */
internal class ActivityTabKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; no bounds check is made here.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
