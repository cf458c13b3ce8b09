package com.jaltelor.app.ui.splash

import android.provider.Settings
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.jaltelor.app.R
import kotlinx.coroutines.delay

private val Backdrop = Color(0xFF090B12) // deep splash backdrop

/**
 * Animated intro splash. Plays [R.raw.splash] once, then calls [onFinished] so the app proceeds.
 *
 * - Fades the video in by animating `graphicsLayer { alpha }` only.
 * - Finishes on STATE_ENDED or a player error (once, via a `finished` guard), when the app is
 *   stopped, on tap, or after [maxDurationMillis] at the latest.
 * - Honors reduced motion (animator_duration_scale == 0): skip the video, call [onFinished].
 * - Uses its own sonification [AudioAttributes] and does not handle audio focus.
 * - Owns its own ExoPlayer and releases it on dispose.
 *
 * @param fitVideo `true` forces the FIT resize mode (letterbox the full frame, no crop);
 * `false` keeps the resize mode of the inflated layout.
 */
@Composable
fun AnimatedSplash(
    maxDurationMillis: Long = 6000L,
    fitVideo: Boolean = false,
    onFinished: () -> Unit,
) {
    val context = LocalContext.current
    // Keep the onFinished reference fresh for the player listener / effects.
    val latestOnFinished by rememberUpdatedState(onFinished)

    val reducedMotion = remember {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }

    // Reduced-motion: skip the video entirely, straight to the app.
    if (reducedMotion) {
        androidx.compose.runtime.LaunchedEffect(Unit) { onFinished() }
        return
    }

    val player = remember {
        ExoPlayer.Builder(context)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(C.AUDIO_CONTENT_TYPE_SONIFICATION)
                    .build(),
                /* handleAudioFocus = */ false,
            )
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri("android.resource://${context.packageName}/${R.raw.splash}"))
                prepare()
                playWhenReady = true
            }
    }

    var finished = remember { mutableStateOf(false) }
    val finishOnce: () -> Unit = remember(player) {
        {
            if (!finished.value) {
                finished.value = true
                player.pause()
                latestOnFinished()
            }
        }
    }

    // App stopped (e.g. user switches away mid-intro) → treat the splash as finished.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        finishOnce()
    }

    // Finish on end of playback or on a player error; remove the listener and release the player
    // on dispose. The timer below remains the cap for any stall.
    androidx.compose.runtime.DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(newState: Int) {
                if (newState == Player.STATE_ENDED) finishOnce()
            }
            override fun onPlayerError(error: PlaybackException) = finishOnce()
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // The video surface fades in (alpha 0→1) once composed, no hard pop. We animate alpha ONLY —
    // never size/aspect.
    var revealed by remember { mutableStateOf(false) }
    val videoAlpha by animateFloatAsState(
        targetValue = if (revealed) 1f else 0f,
        animationSpec = tween(durationMillis = 300),
        label = "splashFade",
    )
    LaunchedEffect(Unit) { revealed = true }

    // Hard cap so a missed end event or a stall can never trap the app on the splash.
    LaunchedEffect(Unit) {
        delay(maxDurationMillis)
        finishOnce()
    }

    val skipInteraction = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Backdrop)
            // Tap anywhere to skip (no indication shown).
            .clickable(interactionSource = skipInteraction, indication = null) { finishOnce() },
        contentAlignment = Alignment.TopStart,
    ) {
        // Inflate the PlayerView from its layout, bind the ExoPlayer, and fade it in via
        // `graphicsLayer { alpha }`.
        AndroidView<PlayerView>(
            factory = { ctx ->
                (android.view.LayoutInflater.from(ctx)
                    .inflate(R.layout.splash_player_view, null) as PlayerView).apply {
                    this.player = player
                    // fitVideo → FIT (0): letterbox the full frame without crop.
                    if (fitVideo) this.resizeMode = androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setBackgroundColor(Backdrop.toArgb())
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = videoAlpha },
        )
    }
}
