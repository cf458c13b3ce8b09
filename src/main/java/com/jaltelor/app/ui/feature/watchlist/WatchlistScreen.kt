/*
 * Shows the signed-in viewer's watchlist as a grid of posters, loaded once when the screen enters
 * composition. titles stays null while loading. On failure it becomes an empty list next to an
 * error message, so the banner replaces the empty-list text. The full-width header, spinner and
 * empty items reuse lambdas from WatchlistScreenLambdas, and tapping a poster opens that title's
 * page.
 */
package com.jaltelor.app.ui.feature.watchlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.TitleSummary
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.feature.search.GridPoster
import com.jaltelor.app.ui.theme.CtColors

/**
 * Public so that WatchlistScreenLambdas can show it as a grid item.
 */
@Composable
fun EmptyWatchlist() {
    Column(Modifier.fillMaxWidth().padding(vertical = 64.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Your list is empty", color = CtColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text("Add titles from their page to find them here.", color = CtColors.textSecondary, fontSize = 14.sp)
    }
}

@Composable
fun WatchlistScreen(nav: NavController) {
    val container = LocalAppContainer.current
    var titles by remember { mutableStateOf<List<TitleSummary>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the list loads only once per entry into composition, and nothing on this
    // screen retries it.
    LaunchedEffect(Unit) {
        try {
            // An entry whose title was unpublished has nothing to open, so it is left out.
            titles = container.watchlistApi.list().mapNotNull { it.title }
        } catch (e: Exception) {
            // Any failure other than ApiException gets a generic connection message.
            error = (e as? ApiException)?.userMessage ?: "Couldn't load your list. Check your connection."
            // The empty list removes the loading item, and because error is set, the empty-list
            // item is skipped as well.
            titles = emptyList()
        }
    }

    LazyVerticalGrid(
        GridCells.Adaptive(104.dp),
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // maxLineSpan makes the item span every column, whatever the adaptive grid chose.
        item(key = "header", span = { GridItemSpan(maxLineSpan) }, content = WatchlistScreenLambdas.heading)
        error?.let { item(key = "error", span = { GridItemSpan(maxLineSpan) }) { ErrorBanner(it) } }
        val shown = titles
        // null shows the spinner; an empty list without an error shows the empty message; anything
        // else shows posters, which means none at all after a failure. Lazy grid keys must be
        // unique, so each title id may appear only once.
        when {
            shown == null -> item(key = "loading", span = { GridItemSpan(maxLineSpan) }, content = WatchlistScreenLambdas.loadingSpinner)
            shown.isEmpty() && error == null ->
                item(key = "empty", span = { GridItemSpan(maxLineSpan) }, content = WatchlistScreenLambdas.emptyWatchlist)
            else -> items(shown, key = { it.id }) { GridPoster(it) { nav.navigate(Routes.title(it.id)) } }
        }
    }
}
