package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A trailer or preload stream address. url is null when there is nothing to play, and callers
 * then skip it.
 */
@Serializable
data class MediaUrlResponse(val url: String? = null)
