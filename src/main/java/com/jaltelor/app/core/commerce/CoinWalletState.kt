/*
 * Snapshot of the coin wallet screen, published as a whole through GooglePlayBillingManager's
 * state flow.
 */
package com.jaltelor.app.core.commerce

data class CoinWalletState(
    val balance: Int = 0,
    val products: List<GoogleCoinProduct> = emptyList(),
    val loading: Boolean = false,
    val purchasing: Boolean = false,
    val message: String? = null,
    val isError: Boolean = false,
)
