package com.jaltelor.app.ui.feature.watch

import com.jaltelor.app.core.di.AppContainer

/** Resume point for movies; series episodes always start at 0. */
internal suspend fun resumeSeconds(
    titleId: String,
    episodeId: String?,
    container: AppContainer,
): Int =
    if (episodeId != null) {
        0
    } else {
        // Takes the first continue-watching entry for this title; with no entry, playback starts
        // at 0.
        container.playbackApi.continueWatching()
            .firstOrNull { it.titleId == titleId }
            ?.positionSeconds ?: 0
    }
