/*
 * Starts a playback session for a title, picking the movie or series-episode call on the playback
 * API by whether an episode id is given.
 */
package com.jaltelor.app.ui.feature.watch

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.PlaybackSession
import com.jaltelor.app.core.network.dto.StartPlaybackRequest

/** Movie session when [episodeId] is null; otherwise the series episode session. */
internal suspend fun startPlayback(
    titleId: String,
    episodeId: String?,
    container: AppContainer,
): PlaybackSession =
    if (episodeId == null) {
        container.playbackApi.start(titleId)
    } else {
        // The episode id travels in the request body, not the path.
        container.playbackApi.startEpisode(
            titleId,
            StartPlaybackRequest(episodeId),
        )
    }
