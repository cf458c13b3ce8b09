package com.jaltelor.app.ui.feature.tickets

internal object ItemsNullLambda1 :
    Function1<Any?, Any?> {
    /**
     * Returns null for every item, whatever the argument.
     */
    override fun invoke(index: Any?): Any? = null
}
