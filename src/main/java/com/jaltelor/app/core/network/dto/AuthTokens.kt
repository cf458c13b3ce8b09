package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Both tokens are required, so a reply without either fails to decode instead of signing in
 * with an empty token.
 */
@Serializable
data class AuthTokens(
    val accessToken: String,
    val refreshToken: String,
)
