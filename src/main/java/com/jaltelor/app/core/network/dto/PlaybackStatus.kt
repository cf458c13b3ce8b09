package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The viewer's access to one title, which picks the title page's call to action. A missing
 * field decodes as no ticket, so playback is never offered by mistake.
 */
@Serializable
data class PlaybackStatus(
    val entitled: Boolean = false,
    /** "none", "active", "used" or "expired". */
    val status: String = "none",
    val expiresAt: String? = null,
)
