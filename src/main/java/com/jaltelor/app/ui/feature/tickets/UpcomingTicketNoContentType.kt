/*
 * Returns null for every item, whatever argument it receives.
 */
package com.jaltelor.app.ui.feature.tickets

internal object UpcomingTicketNoContentType :
    Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
