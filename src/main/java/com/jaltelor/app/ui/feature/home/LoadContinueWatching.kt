/*
 * Loads the continue-watching list into continueItems, replacing it only when the call succeeds.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.ContinueWatchingItem

suspend fun loadContinueWatching(
    container: AppContainer,
    continueItems: MutableState<List<ContinueWatchingItem>>,
) {
    // A failed call is swallowed, leaving the previous list in place.
    runCatching { container.playbackApi.continueWatching() }.onSuccess {
        continueItems.value = it
    }
}
