/*
 * Navigation callback that, when invoked, opens the premiere room route built from the held
 * title's id.
 */
package com.jaltelor.app.ui.feature.premieres

import androidx.navigation.NavController
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.navigation.Routes

internal class PremiereNavigateAction(
  private val nav: NavController,
  private val title: TitleDetail,
) : () -> Unit {
  override fun invoke() {
    nav.navigate(Routes.premiereRoom(title.id))
  }
}
