/*
 * Sends the current playback position of a playing session to the playback API, tagged with its
 * session and optional episode.
 */
package com.jaltelor.app.ui.feature.watch

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.ProgressRequest

internal suspend fun reportProgress(
    container: AppContainer,
    titleId: String,
    state: WatchState.Playing,
    positionSeconds: Int,
    durationSeconds: Int,
    episodeId: String?,
) {
    // Any failure is swallowed, so a lost report throws nothing to the caller.
    runCatching {
        // Clamps the numbers first, e.g. position -3 becomes 0 and duration 0 becomes 1.
        container.playbackApi.progress(
            titleId,
            ProgressRequest(
                sessionId = state.session.sessionId,
                positionSeconds = positionSeconds.coerceAtLeast(0),
                durationSeconds = durationSeconds.coerceAtLeast(1),
                episodeId = episodeId,
            ),
        )
    }
}
