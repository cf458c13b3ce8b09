/*
 * Clears a title's playback progress on the server and drops it from continueItems.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.ContinueWatchingItem

suspend fun removeContinueItem(
    container: AppContainer,
    item: ContinueWatchingItem,
    continueItems: MutableState<List<ContinueWatchingItem>>,
) {
    runCatching { container.playbackApi.clearProgress(item.titleId) }
    // Runs even if clearProgress failed, and removes every entry sharing that titleId.
    continueItems.value = continueItems.value.filterNot { it.titleId == item.titleId }
}
