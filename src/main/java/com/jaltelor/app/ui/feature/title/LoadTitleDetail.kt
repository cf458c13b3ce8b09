/*
 * Loads a title's screen data into Compose state holders and refreshes it later. loadTitleDetail
 * starts three requests in parallel on the given scope and writes each result once awaited, while
 * refreshTitleDetail re-reads the status and, for series, the detail.
 */
package com.jaltelor.app.ui.feature.title

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.PlaybackStatus
import com.jaltelor.app.core.network.dto.TitleDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

internal suspend fun loadTitleDetail(
    scope: CoroutineScope,
    container: AppContainer,
    titleId: String,
    titleState: MutableState<TitleDetail?>,
    statusState: MutableState<PlaybackStatus?>,
    inWatchlistState: MutableState<Boolean>,
) {
    // Not wrapped in runCatching, so a failure here is rethrown by await below before status and
    // watchlist are assigned.
    val titleJob = scope.async { container.catalogueApi.title(titleId) }
    // Failures become null, which clears any previous status.
    val statusJob = scope.async { runCatching { container.playbackApi.status(titleId) }.getOrNull() }
    val watchlistJob = scope.async { runCatching { container.watchlistApi.list() }.getOrNull() }

    titleState.value = titleJob.await()
    statusState.value = statusJob.await()
    // The comparison with true maps a failed request (null) to false, as does a list without this
    // titleId.
    inWatchlistState.value = watchlistJob.await()?.any { it.titleId == titleId } == true
}

// Status always loads. For a series, the title detail is fetched again after a short pause.
// Failures in either call are ignored and leave the current state untouched.
internal suspend fun AppContainer.refreshTitleDetail(
    titleId: String,
    status: MutableState<PlaybackStatus?>,
    detail: MutableState<TitleDetail?>,
) {
    runCatching { playbackApi.status(titleId) }
        .onSuccess { status.value = it }

    val loaded = detail.value
    // Only a detail that is already loaded and marks a series is fetched again.
    if (loaded == null || !loaded.isSeries) return
    delay(1200L)
    runCatching { catalogueApi.title(titleId) }
        .onSuccess { detail.value = it }
}
