package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Where the viewer stopped in a title. titleId identifies the entry, so clearing progress
 * removes it; episodeId is set for series.
 */
@Serializable
data class ContinueWatchingItem(
    val titleId: String = "",
    val title: String = "",
    val episodeId: String? = null,
    val episodeName: String? = null,
    val positionSeconds: Int = 0,
    val durationSeconds: Int = 0,
)
