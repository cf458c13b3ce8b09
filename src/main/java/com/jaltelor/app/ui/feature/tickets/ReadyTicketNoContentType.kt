/*
 * Content-type function that returns null for every item.
 */
package com.jaltelor.app.ui.feature.tickets

internal object ReadyTicketNoContentType :
    Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
