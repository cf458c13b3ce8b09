package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One admin action in the activity log. details is shown only when the row is expanded, so it
 * is kept as plain text pairs.
 */
@Serializable
data class AuditEntry(
    val id: String = "",
    val action: String = "",
    val actorEmail: String = "",
    val targetType: String = "",
    val targetId: String? = null,
    val createdAt: String = "",
    val details: Map<String, String> = emptyMap(),
)
