package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One sale in the admin sales tab; reference is unique, so it serves as the list key.
 */
@Serializable
data class AdminPurchase(
    val reference: String = "",
    val userEmail: String = "",
    val beneficiaryEmail: String? = null,
    val titleId: String = "",
    val titleName: String = "",
    val amountMinor: Long = 0,
    val currency: String = "NGN",
    val status: String = "pending",
    val createdAt: String = "",
)
