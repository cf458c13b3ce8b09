/*
 * Serializable value holding one refresh token string.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Serialized field key defaults to the property name, refreshToken.
 */
@Serializable
data class RefreshRequest(
    val refreshToken: String,
)
