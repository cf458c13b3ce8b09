package com.jaltelor.app.core.commerce

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.jaltelor.app.core.network.ApiException
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale

/**
 * Hex SHA-256 of the lowercased id, so case variants give the same 64-character value.
 */
fun googlePlayAccountId(userId: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
        .digest(userId.lowercase(Locale.ROOT).toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { byte -> "%02x".format(byte) }
}

/**
 * Connection-type codes share one retry message; unmatched codes use Play's debug text unless it
 * is blank.
 */
private fun billingMessage(result: BillingResult): String =
    when (result.responseCode) {
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
        BillingClient.BillingResponseCode.NETWORK_ERROR,
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Google Play is temporarily unavailable. Check your connection and retry."
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "This purchase is waiting to be delivered. Tap Retry purchases."
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Google Play purchases are not available on this device or account."
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "This coin pack is not available from Google Play yet."
        else -> result.debugMessage.ifBlank { "Google Play purchase could not be started." }
    }

/**
 * BillingFailure must stay above IOException, which it extends, or its own text is lost.
 */
private fun Exception.userMessage(): String =
    when (this) {
        is ApiException -> userMessage
        is BillingFailure -> message ?: "Google Play Billing unavailable"
        is IOException -> "Check your connection and try again."
        else -> message ?: "Something went wrong. Try again."
    }

/**
 * Numeric strings get locale grouping, e.g. "12000" becomes "12,000"; anything else is returned
 * unchanged.
 */
private fun String.formatThousands(): String =
    toLongOrNull()?.let { "%,d".format(it) } ?: this
