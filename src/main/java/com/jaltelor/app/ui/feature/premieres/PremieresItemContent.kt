/*
 * Draws the title at a list index as a premiere hero card, passing it the current time from the
 * shared nowState and a remembered navigation action.
 */
package com.jaltelor.app.ui.feature.premieres

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.jaltelor.app.core.network.dto.TitleDetail

internal class PremieresItemContent(
  private val items: List<TitleDetail>,
  private val nav: NavController,
  private val nowState: MutableLongState,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val detail = items[index]
    // Reading longValue during composition makes this item recompose whenever nowState changes, so
    // the card gets the new time.
    val now = nowState.longValue
    // Keep the same click action while nav and the title stay the same
    val onClick = remember(nav, detail) { PremiereNavigateAction(nav, detail) }
    PremiereHeroCard(
      title = detail,
      nowMillis = now,
      onClick = onClick,
    )
  }
}
