/*
 * Maps every item to null, whatever item it is given.
 */
package com.jaltelor.app.ui.feature.admin

internal object MoviesTabNullLambda : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
