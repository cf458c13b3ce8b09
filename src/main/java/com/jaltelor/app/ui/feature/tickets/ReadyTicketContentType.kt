/*
 * Adapts a per-item content-type function to lookup by index over a fixed list.
 */
package com.jaltelor.app.ui.feature.tickets

internal class ReadyTicketContentType(
    private val contentType: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
