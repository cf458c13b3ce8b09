/*
 * A content-type function that returns null for every item.
 */
package com.jaltelor.app.ui.feature.home

object PosterRowDefaultContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
