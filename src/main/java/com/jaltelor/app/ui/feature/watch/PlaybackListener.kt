/*
 * Mirrors ExoPlayer callbacks into the Compose state the watch screen reads: playing, buffering,
 * play-when-ready, first frame and error text. On a player error it fetches a fresh stream URL in
 * the given coroutine scope and reloads the media at the last position. It does this only while
 * the caller-owned attempt counter is below two; after that it shows a failure message.
 */
package com.jaltelor.app.ui.feature.watch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlaybackListener(
    private val isPlaying: MutableState<Boolean>,
    private val hasStartedPlaying: MutableState<Boolean>,
    private val playerError: MutableState<String?>,
    private val isBuffering: MutableState<Boolean>,
    private val playWhenReady: MutableState<Boolean>,
    private val renderedFirstFrame: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val scope: CoroutineScope,
    private val refreshAttempts: MutableIntState,
    private val refreshStreamUrl: suspend () -> String?,
    private val currentPlaybackEnabled: State<Boolean>,
    private val foreground: MutableState<Boolean>,
    private val locked: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
        // Reaching the playing state marks that playback has begun and clears any earlier error
        // text, including one left by a failed retry.
        if (playing) {
            hasStartedPlaying.value = true
            playerError.value = null
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only STATE_BUFFERING sets the flag; ready, idle and ended all clear it.
        isBuffering.value = playbackState == Player.STATE_BUFFERING
    }

    override fun onPlayWhenReadyChanged(ready: Boolean, reason: Int) {
        playWhenReady.value = ready
    }

    override fun onRenderedFirstFrame() {
        renderedFirstFrame.value = true
    }

    override fun onPlayerError(error: PlaybackException) {
        // Up to two attempts to resume from the current position with a fresh stream URL.
        if (refreshAttempts.intValue < 2) {
            refreshAttempts.intValue += 1
            // The position is read before the suspending call so the reload resumes where the
            // error happened; it is clamped so it is never below 0.
            val position = player.currentPosition.coerceAtLeast(0L)
            scope.launch {
                val fresh = refreshStreamUrl()
                if (fresh != null) {
                    // setMediaItem with a start position replaces the failed item, and prepare
                    // must follow before the player loads it again.
                    player.setMediaItem(MediaItem.fromUri(fresh), position)
                    player.prepare()
                    // Play is called only while playback is still enabled, the screen is in the
                    // foreground and not locked.
                    if (currentPlaybackEnabled.value && foreground.value && !locked.value) {
                        player.play()
                    }
                } else {
                    // A null URL is reported as an ended session rather than a connection problem.
                    playerError.value = "Playback failed — your viewing session may have ended."
                }
            }
        } else {
            playerError.value = "Playback failed. Check your connection and try again."
        }
    }
}
