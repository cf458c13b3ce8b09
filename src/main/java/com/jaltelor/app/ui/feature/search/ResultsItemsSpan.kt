/*
 * Turns a span function that takes an item into one that takes a grid index, by reading the item
 * at that index from the list.
 */
package com.jaltelor.app.ui.feature.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ResultsItemsSpan(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<*>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(
    scope: LazyGridItemSpanScope,
    idx: Int,
  ): GridItemSpan = span(scope, items[idx])
}
