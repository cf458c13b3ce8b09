/*
 * Pairs a Play product with the coin count the backend assigns to it.
 */
package com.jaltelor.app.core.commerce

import com.android.billingclient.api.ProductDetails

data class GoogleCoinProduct(
    val details: ProductDetails,
    val coins: Int,
) {
    val productId: String
        get() = details.productId

    /**
     * Shows the first one-time offer's formatted price, or "Unavailable" when Play lists no offer.
     */
    val displayPrice: String
        get() = details.oneTimePurchaseOfferDetailsList
            ?.firstOrNull()
            ?.formattedPrice
            ?: "Unavailable"
}
