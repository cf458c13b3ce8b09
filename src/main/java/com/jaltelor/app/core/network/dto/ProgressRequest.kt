package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * sessionId ties the report to the playback session that produced it; episodeId is null for
 * movies.
 */
@Serializable
data class ProgressRequest(
    val sessionId: String,
    val positionSeconds: Int,
    val durationSeconds: Int,
    val episodeId: String? = null,
)
