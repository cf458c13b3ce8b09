package com.jaltelor.app.ui.feature.checkout

import com.jaltelor.app.core.network.dto.TitleDetail

/** UI state for the purchase / gift-payment flow. */
sealed interface CheckoutUiState {
    /**
     * Shown while no title or payment data is available yet.
     */
    data object Loading : CheckoutUiState

    /**
     * Holds the title whose purchase or gift payment is being started.
     */
    data class Initiate(val title: TitleDetail) : CheckoutUiState

    /** Mock payment awaiting the user's confirmation. */
    data class MockConfirm(
        val reference: String,
        val titleName: String,
        val amountMinor: Long?,
        val currency: String,
    ) : CheckoutUiState

    /** Payment continues on an external page identified by [url]. */
    data class ExternalPayment(val reference: String, val url: String) : CheckoutUiState

    data object Verifying : CheckoutUiState

    /**
     * isGift tells a gift payment apart from a purchase.
     */
    data class Success(val isGift: Boolean, val message: String) : CheckoutUiState

    data class Failed(val message: String) : CheckoutUiState
}
