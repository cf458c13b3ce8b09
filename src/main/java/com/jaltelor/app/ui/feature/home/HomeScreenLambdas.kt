/*
 * Keeps composable lambdas in object properties, so each is created once and the same instance is
 * reused: a 72 dp spacer, Remove and Cancel label texts coloured from CtColors, and the text of a
 * removal-confirmation dialog title.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.jaltelor.app.ui.theme.CtColors

internal object HomeScreenLambdas {
    /**
     * Its LazyItemScope receiver means it can be passed straight as a lazy list item's content.
     */
    val bottomSpacer: @Composable() (LazyItemScope.() -> Unit) = @Composable() {
          androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.Companion.height(72.dp))
      }

    val removeLabel: @Composable() (RowScope.() -> Unit) = @Composable() {
          androidx.compose.material3.Text(text = "Remove", color = CtColors.signOutText)
      }

    val cancelLabel: @Composable() (RowScope.() -> Unit) = @Composable() {
          androidx.compose.material3.Text(text = "Cancel", color = CtColors.indigoLight)
      }

    /**
     * Title of the dialog that offers Remove and Cancel.
     */
    val removeConfirmTitle: @Composable() (() -> Unit) = @Composable() {
          androidx.compose.material3.Text(text = "Remove from Continue Watching?")
      }
}
