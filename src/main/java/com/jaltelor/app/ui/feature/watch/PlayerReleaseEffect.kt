/*
 * Compose effect disposal that reports final progress in whole seconds, only if playback ever
 * started, then detaches the listener and releases the player.
 */
package com.jaltelor.app.ui.feature.watch

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.jaltelor.app.core.network.dto.PlaybackSession

class PlayerReleaseEffect(
    private val player: ExoPlayer,
    private val onFinalProgress: (Int, Int) -> Unit,
    private val listener: PlaybackListener,
    private val session: PlaybackSession?,
    private val hasStartedPlaying: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Milliseconds are truncated to seconds, so 90,900 ms gives 90. Position and duration are
        // read before release, while the player is still usable.
        val position = (player.currentPosition / 1000L).toInt().coerceAtLeast(0)
        val duration = player.currentDurationSeconds(session)
        if (hasStartedPlaying.value) onFinalProgress(position, duration)
        player.removeListener(listener)
        player.release()
    }
}
