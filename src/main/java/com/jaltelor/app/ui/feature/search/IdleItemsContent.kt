/*
 * Draws the grid cell at an index as a GridPoster for the TitleSummary stored there; every entry
 * read this way must be a TitleSummary or the cast throws.
 */
package com.jaltelor.app.ui.feature.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jaltelor.app.core.network.dto.TitleSummary

internal class IdleItemsContent(
  private val items: List<*>,
  private val onTitle: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyGridItemScope,
    index: Int,
  ) {
    val title = items[index] as TitleSummary
    // Keyed on both, so the click lambda that passes the title's id is rebuilt only when either
    // changes.
    val onClick = remember(onTitle, title) { { onTitle(title.id) } }
    GridPoster(title, onClick)
  }
}
