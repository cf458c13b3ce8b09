/*
 * Looks up the item at an index in items and returns contentType's result for it.
 */
package com.jaltelor.app.ui.feature.tickets

internal class UpcomingTicketContentType(
    private val contentType: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
