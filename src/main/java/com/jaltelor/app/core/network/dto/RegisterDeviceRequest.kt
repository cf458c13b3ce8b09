package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * platform defaults to "ANDROID", so callers normally pass only the push token.
 */
@Serializable
data class RegisterDeviceRequest(
    val token: String,
    val platform: String = "ANDROID",
)
