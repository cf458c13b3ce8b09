/*
 * Sets up ExoPlayer for film audio: media usage, movie content type, automatic audio focus, and
 * pausing when the output becomes noisy.
 */
package com.jaltelor.app.core.player

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

fun ExoPlayer.Builder.forMoviePlayback(): ExoPlayer.Builder = setAudioAttributes(
    AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
        .build(),
    true,
).setHandleAudioBecomingNoisy(true)
