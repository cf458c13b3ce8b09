package com.jaltelor.app.core.player

import com.jaltelor.app.core.network.dto.PlaybackSession

import java.util.concurrent.CancellationException

/**
 * Authorization is required before playback may start. Resume is best-effort:
 * a transient resume endpoint error must not prevent watching the movie.
 */
suspend fun loadPlaybackStartup(
    authorize: suspend () -> PlaybackSession,
    resume: suspend () -> Int,
): PlaybackStartup {
    val session = authorize()
    // A resume value carried by the session skips the separate resume call; authorize failures
    // still propagate.
    val resumeSeconds = session.resumeSeconds
        ?: try {
            resume()
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            0
        }
    // A negative value from either source, for example -5, becomes 0.
    return PlaybackStartup(session, resumeSeconds.coerceAtLeast(0))
}
