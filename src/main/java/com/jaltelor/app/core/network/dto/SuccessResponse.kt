package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Failures arrive as non-2xx statuses, so a 2xx body without the field reads as success.
 */
@Serializable
data class SuccessResponse(val success: Boolean = true)
