/*
 * Fixed-text Compose content lambdas for a movie delete prompt and its result, each one shared
 * top-level instance.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.jaltelor.app.ui.theme.CtColors

/**
 * The RowScope receiver fits Row-scoped slots such as button content, while the title and deleted
 * message take no receiver.
 */
internal val deleteLabel: @Composable RowScope.() -> Unit = {
    Text("Delete", color = CtColors.signOutText)
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = CtColors.textSecondary)
}

internal val deleteConfirmTitle: @Composable () -> Unit = {
    Text("Delete movie?", color = Color.White)
}

internal val doneLabel: @Composable RowScope.() -> Unit = {
    Text("Done", color = CtColors.indigoLight)
}

internal val movieDeletedText: @Composable () -> Unit = {
    Text("Movie deleted", color = Color.White)
}
