/*
 * Serializable holder of a total count and AuditEntry items; missing fields decode as zero and an
 * empty list.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuditResponse(
    val total: Int = 0,
    val items: List<AuditEntry> = emptyList(),
)
