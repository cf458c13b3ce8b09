/*
 * Holds row-content lambdas showing the Back and Refresh text labels, each created once and shared
 * by every caller.
 */
package com.jaltelor.app.ui.feature.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object NotificationsScreenLambdas {
    internal val backLambda: @Composable RowScope.() -> Unit =
        { Text("Back") }

    internal val refreshLambda: @Composable RowScope.() -> Unit = { Text("Refresh") }
}
