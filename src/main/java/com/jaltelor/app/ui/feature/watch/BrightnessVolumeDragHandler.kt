/*
 * Turns vertical drags on the player surface into brightness or movie-volume changes, chosen by
 * which half of the width the drag starts in. Each drag step either updates the shared brightness
 * state and calls setBrightness, or sets the player volume. It then writes a percentage label and
 * increments a revision counter. The counter changes on every step, even when the rounded label
 * text stays the same.
 */
package com.jaltelor.app.ui.feature.watch

import android.app.Activity
import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.roundToInt

internal class BrightnessVolumeDragHandler(
    private val activity: Activity?,
    private val context: Context,
    private val player: ExoPlayer,
    private val movieBrightness: MutableState<Float>,
    private val levelLabel: MutableState<String?>,
    private val levelRevision: MutableIntState
) : PointerInputEventHandler {
    // Dragging on the left half changes brightness, on the right half the movie volume.
    override suspend fun PointerInputScope.invoke() {
        // The side and starting level are fixed once per drag in onDragStart and carried across
        // the onVerticalDrag calls.
        var brightnessSide = false
        var value = 0f
        // Dragging up (a negative dragAmount) raises the level, and a drag over 70% of the height
        // spans the full range. For example, a height of 1000 gives a travel of 700, so a 70 px
        // upward drag adds 0.1. Brightness stops at 0.05 rather than 0.
        detectVerticalDragGestures(
            onDragStart = { pos ->
                brightnessSide = pos.x < size.width / 2f
                value = if (brightnessSide) {
                    // A negative window brightness means no override is set, so the start level
                    // falls back to the system setting scaled from 0–255. If that setting can't be
                    // read, the default of 128 gives about 0.5.
                    activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0f }
                        ?: (Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f)
                } else player.volume
            },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                val travel = (size.height * 0.7f).coerceAtLeast(1f)
                value = (value - dragAmount / travel).coerceIn(if (brightnessSide) 0.05f else 0f, 1f)
                if (brightnessSide) {
                    // Brightness is kept in shared state as well as applied, so the caller can see
                    // the level the drag set.
                    movieBrightness.value = value
                    setBrightness(activity, value)
                } else {
                    // Volume goes straight to the player, kept within 0 to 1.
                    player.volume = value
                }
                levelLabel.value = "${if (brightnessSide) "Brightness" else "Movie volume"} ${(value * 100).roundToInt()}%"
                levelRevision.intValue++
            }
        )
    }
}
