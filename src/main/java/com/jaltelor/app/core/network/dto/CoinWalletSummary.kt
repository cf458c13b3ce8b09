/*
 * Serializable wallet balance; input without a balance field decodes to zero because of the
 * default.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoinWalletSummary(
    val balance: Int = 0,
)
