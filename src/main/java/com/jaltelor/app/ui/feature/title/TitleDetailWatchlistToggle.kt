package com.jaltelor.app.ui.feature.title

import androidx.compose.runtime.MutableState

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AddWatchlistRequest

/**
 * Adds or removes the title through the watchlist API and reverts the UI state to the
 * opposite of [target] if the call fails.
 */
internal suspend fun toggleWatchlist(
    target: Boolean,
    container: AppContainer,
    titleId: String,
    inWatchlist: MutableState<Boolean>,
) {
    // Any exception from add or remove is caught here rather than rethrown; its only effect is
    // flipping inWatchlist back to the opposite of target.
    val result =
        runCatching {
            if (target) container.watchlistApi.add(AddWatchlistRequest(titleId))
            else container.watchlistApi.remove(titleId)
        }

    // Revert the optimistic update if the call failed.
    if (result.isFailure) inWatchlist.value = !target
}
