package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * createdAt is what a poll passes back as since, so only newer messages come down.
 */
@Serializable
data class ChatMessage(
    val id: String = "",
    val userName: String = "",
    val body: String = "",
    val createdAt: String = "",
)
