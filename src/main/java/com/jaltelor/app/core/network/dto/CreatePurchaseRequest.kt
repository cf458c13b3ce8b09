/*
 * Serializable purchase data: a required title ID and an optional beneficiary email, null by
 * default.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePurchaseRequest(
    val titleId: String,
    val beneficiaryEmail: String? = null,
)
