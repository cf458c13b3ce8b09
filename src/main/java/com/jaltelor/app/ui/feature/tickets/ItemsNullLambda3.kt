package com.jaltelor.app.ui.feature.tickets

internal object ItemsNullLambda3 :
    Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = null
}
