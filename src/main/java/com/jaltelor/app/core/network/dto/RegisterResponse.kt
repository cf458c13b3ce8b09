package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * tokens stays null until the email is verified; RegisterScreen then opens verification instead
 * of signing in.
 */
@Serializable
data class RegisterResponse(
    val tokens: AuthTokens? = null,
)
