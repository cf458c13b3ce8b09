package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Result of starting a purchase. A missing status decodes as pending, which grants nothing.
 * paymentUrl is set when payment continues on an external page.
 */
@Serializable
data class PurchaseResponse(
    val reference: String = "",
    val status: String = "pending",
    val amountMinor: Long? = null,
    val currency: String = "NGN",
    val paymentUrl: String? = null,
) {
    /** Exact lowercase match; free titles come back paid at once. */
    val isPaid: Boolean get() = status == "paid"

    /** The viewer already held a ticket, so nothing was charged. */
    val isAlreadyEntitled: Boolean get() = status == "already_entitled"
}
