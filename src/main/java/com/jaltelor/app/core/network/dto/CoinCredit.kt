/*
 * Serializable coin credit; absent fields decode to empty status and zero amounts.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoinCredit(
    val status: String = "",
    val coins: Int = 0,
    val balance: Int = 0,
)
