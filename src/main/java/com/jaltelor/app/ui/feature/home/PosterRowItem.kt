/*
 * Draws a fixed-width poster tile for the title at the given index, and a click passes that
 * title's id to onTitle.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.jaltelor.app.core.network.dto.TitleSummary
import com.jaltelor.app.ui.components.PosterTile

class PosterRowItem(private val items: List<TitleSummary>, private val onTitle: (String) -> Unit) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    val title = items[index]
    // The click lambda is remembered against onTitle and the title, so it is rebuilt only when
    // either changes.
    PosterTile(
      titleId = title.id,
      title = title.title,
      posterUrl = title.posterUrl,
      width = 147.dp,
      onClick = remember(onTitle, title) { { onTitle(title.id) } }
    )
  }
}
