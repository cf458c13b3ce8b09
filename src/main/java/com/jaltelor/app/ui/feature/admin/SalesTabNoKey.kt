package com.jaltelor.app.ui.feature.admin

/**
 * The Nothing? return type means null is the only result for any item.
 */
object SalesTabNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
