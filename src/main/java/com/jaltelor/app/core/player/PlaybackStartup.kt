/*
 * Holds an authorized session and its resume offset, which loadPlaybackStartup clamps to zero or
 * more.
 */
package com.jaltelor.app.core.player

import com.jaltelor.app.core.network.dto.PlaybackSession

data class PlaybackStartup(
    val session: PlaybackSession,
    val resumeSeconds: Int,
)
