package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.ContinueWatchingItem
import kotlinx.coroutines.CancellationException

/**
 * Loads continue watching items. Returns null if the request fails.
 */
internal suspend fun loadContinueWatching(container: AppContainer): List<ContinueWatchingItem>? =
  try {
    // Null means the call failed; an empty list means it succeeded with no items. A cancelled
    // load stays cancelled rather than counting as a failure.
    container.playbackApi.continueWatching()
  } catch (e: CancellationException) {
    throw e
  } catch (_: Throwable) {
    null
  }
