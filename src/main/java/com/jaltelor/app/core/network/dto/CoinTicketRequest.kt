/*
 * Serializable title id and idempotency key, both required since neither has a default value.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoinTicketRequest(
    val titleId: String,
    val idempotencyKey: String,
)
