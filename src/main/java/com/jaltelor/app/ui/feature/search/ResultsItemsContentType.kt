/*
 * Maps a grid index to the content type of the item at that index.
 */
package com.jaltelor.app.ui.feature.search

internal class ResultsItemsContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
