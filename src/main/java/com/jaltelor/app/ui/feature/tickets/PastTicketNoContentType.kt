/*
 * Answers null for every item, ignoring the argument it is given.
 */
package com.jaltelor.app.ui.feature.tickets

internal object PastTicketNoContentType :
    Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
