/*
 * Carries one playback session's title, episode, url, timing, watermark and session fields as
 * serializable data.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that omits any key still decodes; the nullable ones
 * default to null.
 */
@Serializable
data class PlaybackSession(
    val titleId: String = "",
    val episodeId: String? = null,
    val title: String = "",
    val episodeName: String? = null,
    val url: String = "",
    val durationSeconds: Int = 0,
    val resumeSeconds: Int? = null,
    val watermark: String = "",
    val sessionId: String = "",
    val expiresAt: String? = null,
)
