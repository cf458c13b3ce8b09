/*
 * Turns an item-to-content-type function into an index-based one by looking up the title at that
 * index.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.network.dto.TitleSummary

class PosterRowContentType(
  private val contentType: ((Any?) -> Any?),
  private val items: List<TitleSummary>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
