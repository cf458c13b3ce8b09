/*
 * Shows a search field over a grid of titles. With an empty query the grid lists every title from
 * the catalogue's browse rows; once the user types, a debounced search replaces it with the
 * matching titles. Results go back to null at the start of each query, so the body shows a spinner
 * until the server answers or an error arrives.
 */
package com.jaltelor.app.ui.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PosterTile
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.delay

/** A poster that fills its grid cell. */
@Composable
fun GridPoster(title: TitleSummary, onClick: () -> Unit) {
    // BoxWithConstraints passes the cell's maxWidth as the tile size, so the poster is exactly as
    // wide as its grid column.
    BoxWithConstraints { PosterTile(title.id, title.title, title.posterUrl, maxWidth, onClick) }
}

/**
 * Only the query uses rememberSaveable; after recreation the query effect runs again for the
 * restored text and fetches fresh results.
 */
@Composable
fun SearchScreen(nav: NavController) {
    val container = LocalAppContainer.current
    var query by rememberSaveable { mutableStateOf("") }
    var idle by remember { mutableStateOf<List<TitleSummary>>(emptyList()) }
    var results by remember { mutableStateOf<List<TitleSummary>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Remembered per NavController, so the same lambda instance reaches the items on every
    // recomposition.
    val onTitle = remember(nav) { { id: String -> nav.navigate(Routes.title(id)) } }
    val key = { item: Any? -> (item as TitleSummary).id }
    val oneCell = { _: Any, _: Any? -> GridItemSpan(1) }

    // With nothing typed, the grid offers every title on Home, once each.
    LaunchedEffect(Unit) {
        // distinctBy keeps the first copy of a title that appears in several rows, so rows [A, B]
        // and [B, C] give [A, B, C] and no key repeats in the grid. A failed browse leaves the
        // idle grid empty.
        runCatching { container.catalogueApi.browse() }.onSuccess { b -> idle = b.rows.flatMap { it.items }.distinctBy { it.id } }
    }
    // A new query cancels the previous effect, including its delay. Typing four letters 100 ms
    // apart therefore sends only the full word, 300 ms after the last key.
    LaunchedEffect(query) {
        results = null
        error = null
        // A blank query stops here with results null; the when below shows the idle grid for it
        // instead of the spinner.
        if (query.isBlank()) return@LaunchedEffect
        // Waits for typing to pause before asking the server.
        delay(300)
        try {
            results = container.catalogueApi.search(query.trim())
        } catch (e: Exception) {
            error = (e as? ApiException)?.userMessage ?: "Search failed. Check your connection."
        }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Search", Modifier.padding(top = 8.dp), color = CtColors.textPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        GlassField("Search titles", query, { query = it }, placeholder = "A word from the name")
        error?.let { ErrorBanner(it) }
        // Copied to a local so the when can smart-cast it; a delegated var cannot be smart-cast.
        val shown = results
        when {
            // GridCells.Adaptive fits as many columns of at least 104 dp as the width allows. On
            // 328 dp with 10 dp gaps that is (328 + 10) / (104 + 10), rounded down to 2 columns of
            // 159 dp.
            query.isBlank() -> LazyVerticalGrid(GridCells.Adaptive(104.dp), contentPadding = PaddingValues(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(idle.size, key = IdleItemsKey(key, idle), span = IdleItemsSpan(oneCell, idle),
                    contentType = IdleItemsContentType(IdleItemsNoContentType, idle)) { IdleItemsContent(idle, onTitle)(this, it) }
            }
            // When the search failed, results stay null and nothing is drawn here; the banner
            // above carries the message.
            shown == null -> if (error == null) CircularProgressIndicator(color = CtColors.brand)
            shown.isEmpty() -> Text("No titles match “${query.trim()}”.", color = CtColors.textSecondary, fontSize = 15.sp)
            else -> LazyVerticalGrid(GridCells.Adaptive(104.dp), contentPadding = PaddingValues(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(shown.size, key = ResultsItemsKey(key, shown), span = ResultsItemsSpan(oneCell, shown),
                    contentType = ResultsItemsContentType(ResultsItemsNoContentType, shown)) { ResultsItemsContent(shown, onTitle)(this, it) }
            }
        }
    }
}
