/*
 * Serializable pair of productId and purchaseToken strings; both fields must be present when
 * decoding.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GooglePlayCoinRequest(
    val productId: String,
    val purchaseToken: String,
)
