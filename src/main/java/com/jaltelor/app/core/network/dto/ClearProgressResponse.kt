/*
 * Serializable clear-progress reply; missing fields decode as empty titleId and false.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClearProgressResponse(
    val titleId: String = "",
    val cleared: Boolean = false,
)
