/*
 * Turns a per-title content-type function into an index-based one by reading items at that index.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.TitleDetail

internal class PremieresItemContentType(
  private val contentType: (TitleDetail) -> Any?,
  private val items: List<TitleDetail>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
