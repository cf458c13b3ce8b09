/*
 * Wraps loadAll with the refreshing flag, so the flag reads true while error, browse and
 * continueItems are being reloaded.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.BrowseResponse
import com.jaltelor.app.core.network.dto.ContinueWatchingItem

suspend fun refreshHome(
    refreshing: MutableState<Boolean>,
    error: MutableState<String?>,
    container: AppContainer,
    browse: MutableState<BrowseResponse?>,
    continueItems: MutableState<List<ContinueWatchingItem>>,
) {
    // Set before loading so observers can show the refresh indicator at once.
    refreshing.value = true
    loadAll(error, container, browse, continueItems)
    refreshing.value = false
}
