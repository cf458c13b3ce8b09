package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A single watch entitlement entry.
 *
 * All fields default so a sparse entry still decodes.
 */
@Serializable
data class Entitlement(
    val titleId: String = "",
    val status: String = "",
    val startedAt: String? = null,
    val expiresAt: String? = null,
    val title: TitleSummary? = null,
)
