package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The profile as stored after an update; prefer it over the values just sent.
 */
@Serializable
data class ProfileResponse(
    val id: String = "",
    val name: String = "",
    val email: String = "",
)
