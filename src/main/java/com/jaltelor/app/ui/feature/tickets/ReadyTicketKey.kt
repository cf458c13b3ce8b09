/*
 * Turns an index into the key computed for items[index].
 */
package com.jaltelor.app.ui.feature.tickets

internal class ReadyTicketKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
