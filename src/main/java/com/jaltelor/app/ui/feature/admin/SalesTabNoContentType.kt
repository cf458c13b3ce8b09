/*
 * Returns null as the content type for any item, so all rows share one type.
 */
package com.jaltelor.app.ui.feature.admin

object SalesTabNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
