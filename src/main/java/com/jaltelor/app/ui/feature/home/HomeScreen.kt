/*
 * Builds the home feed in one pull-to-refresh lazy column: an optional featured hero, an error
 * with Retry, category pills, a continue-watching strip and one poster row per browse row. State
 * lives in remembered MutableState holders so the suspend loaders called here can write into them.
 * Browse loads on first composition, on pull and on Retry; continue watching also reloads on every
 * resume. The selected pill filters rows by title. A long press on a continue tile opens a dialog
 * that removes the tile once confirmed.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.BrowseResponse
import com.jaltelor.app.core.network.dto.BrowseRow
import com.jaltelor.app.core.network.dto.ContinueWatchingItem
import com.jaltelor.app.core.network.dto.TitleSummary
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.components.rememberRemoteImage
import com.jaltelor.app.ui.theme.CtColors
import com.jaltelor.app.ui.theme.CtRadius
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Browse and continue watching load together; only a failed browse is an error worth showing.
suspend fun loadAll(
    error: MutableState<String?>,
    container: AppContainer,
    browse: MutableState<BrowseResponse?>,
    continueItems: MutableState<List<ContinueWatchingItem>>,
) = coroutineScope {
    // Continue watching starts first, in a child coroutine, so both requests run at once;
    // coroutineScope does not return until that child finishes.
    val continuing = async { loadContinueWatching(container) }
    try {
        browse.value = fetchBrowse(container)
        // A successful browse clears an earlier error, which removes the Retry banner.
        error.value = null
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic catch, so a cancelled load stops instead of
        // showing as an error.
        throw e
    } catch (e: Exception) {
        // An ApiException supplies its own message and any other failure gets the fixed text. The
        // previous browse value is kept, so old rows stay visible under the banner.
        error.value = (e as? ApiException)?.userMessage ?: "Couldn't load the catalogue. Check your connection."
    }
    // A null result leaves the current items; an empty list hides the strip.
    continuing.await()?.let { continueItems.value = it }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: NavController) {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    val browse = remember { mutableStateOf<BrowseResponse?>(null) }
    val continueItems = remember { mutableStateOf<List<ContinueWatchingItem>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val refreshing = remember { mutableStateOf(false) }
    // Holds a pill label; "All" means no filter.
    var selected by remember { mutableStateOf("All") }
    // Non-null while the remove dialog is open for that item.
    var removing by remember { mutableStateOf<ContinueWatchingItem?>(null) }

    LaunchedEffect(Unit) { refreshHome(refreshing, error, container, browse, continueItems) }
    // Coming back from the player moves continue watching on.
    LifecycleResumeEffect(Unit) {
        // Launched in the composition scope, and the job is handed over so it can be cancelled
        // when the screen pauses or leaves.
        val job = scope.launch { loadContinueWatching(container, continueItems) }
        // LifecycleResumeEffect needs its block to end with an onPauseOrDispose result, and this
        // call supplies it.
        HomeLifecycleJobCancel.cancelOnPauseOrDispose(this, job)
    }

    val allRows = browse.value?.rows.orEmpty()
    // A pill picks one row by its title; "All" shows every row.
    val pills = listOf("All") + allRows.map { it.title }
    // The match is exact on the title. For example, rows "Drama" and "Comedy" give the pills All,
    // Drama and Comedy, and picking Drama keeps only that row.
    val rows = if (selected == "All") allRows else allRows.filter { it.title == selected }
    val continuing = continueItems.value
    // Remembered with nav as the key, so the lambda keeps its identity across recompositions and
    // is rebuilt only when nav changes.
    val onResume = remember(nav) { { item: ContinueWatchingItem -> nav.navigate(Routes.watch(item.titleId, item.episodeId)) } }
    val onLongPress = remember { { item: ContinueWatchingItem -> removing = item } }
    val rowKey = HomeItemsKey({ (it as BrowseRow).slug }, rows)

    PullToRefreshBox(
        isRefreshing = refreshing.value,
        onRefresh = { scope.launch { refreshHome(refreshing, error, container, browse, continueItems) } },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // The hero image uses heroUrl and falls back to posterUrl when heroUrl is null.
            browse.value?.hero?.let { hero ->
                item(key = "hero") { Hero(hero.title, hero.tagline, hero.heroUrl ?: hero.posterUrl) { nav.navigate(Routes.title(hero.id)) } }
            }
            error.value?.let { message ->
                item(key = "error") {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        ErrorBanner(message)
                        GlassButton("Retry", { scope.launch { refreshHome(refreshing, error, container, browse, continueItems) } })
                    }
                }
            }
            // The pill strip appears only once browse has rows.
            if (allRows.isNotEmpty()) item(key = "pills") {
                // A light strip, as the pills' dark unselected text needs.
                LazyRow(
                    Modifier.padding(horizontal = 16.dp).liquidGlass(CtRadius.categoryPill, CtColors.textSecondary).padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    items(pills.size, key = CategoryPillKey({ it }, pills), contentType = CategoryPillContentType(CategoryPillNoContentType, pills)) {
                        CategoryPillItem(pills, selected) { selected = it }(this, it)
                    }
                }
            }
            // The strip is hidden when the list is empty, which also happens after the last tile
            // is removed.
            if (continuing.isNotEmpty()) item(key = "continue") {
                Column {
                    RowHeader("Continue Watching")
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(
                            continuing.size,
                            key = ContinueWatchingKey({ it.titleId }, continuing),
                            contentType = ContinueWatchingContentType(ContinueWatchingNoContentType, continuing),
                        ) {
                            val item = continuing[it]
                            ContinueTile(item, ContinueWatchingResume(onResume, item), ContinueWatchingLongPress(onLongPress, item))
                        }
                    }
                }
            }
            // The key falls back to the row index when rowKey yields null.
            items(rows.size, key = { rowKey(it) ?: it }, contentType = HomeItemsContentType(HomeItemsNoContentType, rows)) {
                HomeItemContent(this, it, rows, nav)
            }
            // Unkeyed: a keyed last item would hold the scroll position at the bottom when rows arrive.
            item(content = HomeScreenLambdas.bottomSpacer)
        }
    }

    // Confirming clears removing first, so the dialog closes before the removal request runs.
    removing?.let { item ->
        AlertDialog(
            onDismissRequest = { removing = null },
            title = HomeScreenLambdas.removeConfirmTitle,
            text = { Text(item.title) },
            confirmButton = {
                TextButton(onClick = {
                    removing = null
                    scope.launch { removeContinueItem(container, item, continueItems) }
                }, content = HomeScreenLambdas.removeLabel)
            },
            dismissButton = { TextButton(onClick = { removing = null }, content = HomeScreenLambdas.cancelLabel) },
            containerColor = CtColors.bgElevated,
            titleContentColor = CtColors.textPrimary,
            textContentColor = CtColors.textSecondary,
        )
    }
}

@Composable
private fun Hero(title: String, tagline: String?, imageUrl: String?, onOpen: () -> Unit) {
    val image = rememberRemoteImage(imageUrl)
    // The whole hero is tappable; the text sits at the bottom-left over the image.
    Box(Modifier.fillMaxWidth().height(220.dp).clickable(onClick = onOpen), contentAlignment = Alignment.BottomStart) {
        // The cinematic background stands in while no image is available, either before it loads
        // or when both URLs are null.
        if (image != null) Image(image, contentDescription = null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else CinematicBackground(Modifier.fillMaxSize())
        Column(Modifier.padding(16.dp)) {
            Text("Featured", color = CtColors.indigoLight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(title, color = CtColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            tagline?.let { Text(it, color = CtColors.textSecondary, fontSize = 14.sp) }
        }
    }
}

/**
 * Shared by the continue strip and every poster row, so both headers line up at the same 16 dp
 * inset.
 */
@Composable
private fun RowHeader(text: String) =
    Text(text, Modifier.padding(start = 16.dp, bottom = 8.dp), color = CtColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)

@Composable
fun PosterRow(row: BrowseRow, onTitleClick: (String) -> Unit) {
    val titles: List<TitleSummary> = row.items
    Column {
        RowHeader(row.title)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each poster is keyed by its title id, with the index as the fallback when the key
            // comes back null.
            val key = PosterRowKey({ (it as TitleSummary).id }, titles)
            items(titles.size, key = { key(it) ?: it }, contentType = PosterRowContentType(PosterRowDefaultContentType, titles)) {
                PosterRowItem(titles, onTitleClick)(this, it)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ContinueTile(item: ContinueWatchingItem, onClick: () -> Unit, onLongClick: () -> Unit) {
    // A tap resumes playback and a long press asks to remove the tile.
    Column(Modifier.width(200.dp).liquidGlass(12.dp).combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        LinearProgressIndicator(
            progress = { if (item.durationSeconds > 0) item.positionSeconds.toFloat() / item.durationSeconds else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = CtColors.brand,
            trackColor = CtColors.hairline,
        )
        Column(Modifier.padding(10.dp)) {
            Text(item.title, color = CtColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Minutes are not rolled into hours, so 125 seconds reads "Resume at 2:05" and 3725
            // reads "Resume at 62:05". An episode name is put in front, as in "Pilot · Resume at
            // 2:05".
            Text(
                (item.episodeName?.let { "$it · " } ?: "") + "Resume at %d:%02d".format(item.positionSeconds / 60, item.positionSeconds % 60),
                color = CtColors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
