package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A null deviceId is left out of the body, since defaults are not encoded.
 */
@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val deviceId: String? = null,
)
