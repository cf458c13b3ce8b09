/*
 * Shared Compose item lambdas for admin lists: a loading spinner and an empty-state note for each
 * of movies, members, sales and activity, plus a cancel button label. Their LazyItemScope
 * receivers let the spinners and notes be passed directly as lazy list item content.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.jaltelor.app.ui.theme.CtColors

/**
 * This lambda uses no LazyItemScope members, so the receiver only decides where it can be passed;
 * the same holds for the spinners and notes below.
 */
internal val moviesLoadingSpinner: @Composable LazyItemScope.() -> Unit = {
    CenteredSpinner()
}

internal val noMoviesNote: @Composable LazyItemScope.() -> Unit = {
    EmptyNote("No movies yet — create your first title.")
}

internal val membersLoadingSpinner: @Composable LazyItemScope.() -> Unit = {
    CenteredSpinner()
}

internal val noMembersNote: @Composable LazyItemScope.() -> Unit = {
    EmptyNote("No members found.")
}

/**
 * Duplicates cancelLabel in AdminMovieScreenLambdas.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = CtColors.textSecondary)
}

internal val salesLoadingSpinner: @Composable LazyItemScope.() -> Unit = {
    CenteredSpinner()
}

internal val noSalesNote: @Composable LazyItemScope.() -> Unit = {
    EmptyNote("No sales match these filters.")
}

internal val activityLoadingSpinner: @Composable LazyItemScope.() -> Unit = {
    CenteredSpinner()
}

internal val noActivityNote: @Composable LazyItemScope.() -> Unit = {
    EmptyNote("No activity recorded yet.")
}
