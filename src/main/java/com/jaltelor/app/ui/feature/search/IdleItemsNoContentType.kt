/*
 * Content-type function that gives null for any item passed in.
 */
package com.jaltelor.app.ui.feature.search

internal object IdleItemsNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
