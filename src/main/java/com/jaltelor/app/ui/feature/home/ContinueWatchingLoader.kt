package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.ContinueWatchingItem

/**
 * Loads continue watching items. Returns null if the request fails.
 */
internal suspend fun loadContinueWatching(container: AppContainer): List<ContinueWatchingItem>? =
  try {
    // Null means the call threw; an empty list means it succeeded with no items.
    container.playbackApi.continueWatching()
  } catch (_: Throwable) {
    null
  }
