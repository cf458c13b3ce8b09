/*
 * Supplies three composable lambdas with a LazyGridItemScope receiver, so a lazy grid can pass
 * them directly as item content. They provide a bold white title, a centered brand-colored
 * spinner, and an empty-state item that delegates to EmptyWatchlist. Because they are vals on an
 * object, each lambda is built once and the same instance is reused on every recomposition.
 */
package com.jaltelor.app.ui.feature.watchlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltelor.app.ui.theme.CtColors

/**
 * Callers reference members as WatchlistScreenLambdas.heading and so on, and internal visibility
 * keeps them within this module.
 */
object WatchlistScreenLambdas {
    // Grid header title
    internal val heading: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            text = "My List",
            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    // Full-width loading indicator
    internal val loadingSpinner: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 64.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner keeps its default size. The Box's fillMaxWidth and center alignment
            // place it in the middle of the item's width.
            CircularProgressIndicator(color = CtColors.brand)
        }
    }

    // Empty-state item
    internal val emptyWatchlist: @Composable LazyGridItemScope.() -> Unit = {
        EmptyWatchlist()
    }
}
