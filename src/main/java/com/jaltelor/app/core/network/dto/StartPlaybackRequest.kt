package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only episode sessions send a body; movies start with the title id alone.
 */
@Serializable
data class StartPlaybackRequest(val episodeId: String)
