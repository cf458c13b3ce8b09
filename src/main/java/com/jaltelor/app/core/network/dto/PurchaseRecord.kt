package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One row of the viewer's purchase history. beneficiaryEmail is set only for gifts.
 */
@Serializable
data class PurchaseRecord(
    val reference: String = "",
    val titleName: String = "",
    val amountMinor: Long = 0,
    val currency: String = "NGN",
    val status: String = "pending",
    val beneficiaryEmail: String? = null,
    val createdAt: String = "",
)
