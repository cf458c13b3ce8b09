/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.jaltelor.app.ui.feature.home

object CategoryPillNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
