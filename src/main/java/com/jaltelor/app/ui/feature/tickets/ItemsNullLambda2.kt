package com.jaltelor.app.ui.feature.tickets

internal object ItemsNullLambda2 :
    Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = null
}
