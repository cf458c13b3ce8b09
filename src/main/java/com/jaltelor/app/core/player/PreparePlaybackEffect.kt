/*
 * Preloads a title's stream while its screen is resumed on an unmetered network, using a muted,
 * paused ExoPlayer with small buffers. The effect restarts when the title, enabled flag or
 * lifecycle state changes, and cancellation ends the wait and releases the player.
 */
package com.jaltelor.app.core.player

import android.net.ConnectivityManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import com.jaltelor.app.core.di.LocalAppContainer

import java.util.concurrent.CancellationException

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay

@OptIn(UnstableApi::class)
@Composable
fun PreparePlaybackEffect(titleId: String, enabled: Boolean) {
    val context = LocalContext.current
    val container = LocalAppContainer.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Observed as state so that leaving RESUMED changes the effect key and cancels the preload.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    LaunchedEffect(titleId, enabled, lifecycleState) {
        // Declared outside try so finally can release whatever was built.
        var player: ExoPlayer? = null
        try {
            if (!enabled || lifecycleState != Lifecycle.State.RESUMED) return@LaunchedEffect
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return@LaunchedEffect
            if (connectivityManager.isActiveNetworkMetered) return@LaunchedEffect
            // Debounce: if a key changes within 350 ms, the effect is cancelled before any network
            // call.
            delay(350)
            val url = container.playbackApi.prepare(titleId).url ?: return@LaunchedEffect
            // Buffers of 1 to 5 seconds, with 0.5 s needed to start, keep the preload small.
            player =
                ExoPlayer.Builder(context)
                    .setMediaSourceFactory(
                        DefaultMediaSourceFactory(
                            OkHttpDataSource.Factory(container.mediaHttpClient),
                        ),
                    )
                    .setLoadControl(
                        DefaultLoadControl.Builder()
                            .setBufferDurationsMs(1_000, 5_000, 500, 1_000)
                            .build(),
                    )
                    .build()
                    .also {
                        // Muted and not playing, so prepare only buffers.
                        it.volume = 0f
                        it.playWhenReady = false
                        it.setMediaItem(MediaItem.fromUri(url))
                        it.prepare()
                    }
            // Keeps the prepared player until the effect is cancelled.
            awaitCancellation()
        } catch (exception: CancellationException) {
            // Rethrown so cancellation is not swallowed by the generic catch.
            throw exception
        } catch (_: Exception) {
            // Preloading is best-effort; failures are ignored.
        } finally {
            player?.release()
        }
    }
}
