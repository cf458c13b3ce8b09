package com.jaltelor.app.ui.feature.watch

import com.jaltelor.app.core.network.dto.PlaybackSession

/**
 * Sealed, so a when over it must cover every case; only Playing holds a session.
 */
internal sealed interface WatchState {
    data object Loading : WatchState
    data class AccessDenied(val message: String) : WatchState
    data class NotAvailable(val message: String) : WatchState
    /** A premiere or a series episode that isn't out yet. */
    data class PremiereLocked(val startAtIso: String?) : WatchState
    /** An episode that has already been watched. */
    data class EpisodeWatched(val message: String) : WatchState
    data class Playing(val session: PlaybackSession, val resumeSeconds: Int) : WatchState
    data class Failed(val message: String) : WatchState
}
