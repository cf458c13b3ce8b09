/*
 * Serializable purchase-verification reply, where a missing status decodes as "pending", alongside
 * a title identifier.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPurchaseResponse(
    val status: String = "pending",
    val titleId: String = "",
)
