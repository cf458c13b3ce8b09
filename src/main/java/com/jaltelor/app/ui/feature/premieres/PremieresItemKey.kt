/*
 * Adapts a per-title key function to an index-based one; an index outside items throws.
 */
package com.jaltelor.app.ui.feature.premieres

import com.jaltelor.app.core.network.dto.TitleDetail

internal class PremieresItemKey(
  private val key: (TitleDetail) -> Any?,
  private val items: List<TitleDetail>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
