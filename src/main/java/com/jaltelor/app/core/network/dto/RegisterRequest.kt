package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Positional order is email, password, name, deviceId; RegisterScreen passes them in that order.
 */
@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    val name: String,
    val deviceId: String,
)
