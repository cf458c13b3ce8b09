/*
 * Buys a title's ticket with coins and reports the result through the caller's Compose state. A
 * paid or already-entitled response sets a notice and re-reads the playback status. Other
 * responses, API errors and I/O errors set the error text instead, and the purchasing flag is then
 * cleared.
 */
package com.jaltelor.app.ui.feature.title

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.CoinTicketRequest
import com.jaltelor.app.core.network.dto.PlaybackStatus
import com.jaltelor.app.core.network.dto.TitleDetail
import java.io.IOException

// Per-title coin purchase. The idempotency key comes from the caller. On success the
// playback status is refreshed; API and network errors are shown to the user.
internal suspend fun AppContainer.buyTicketWithCoins(
    detail: TitleDetail,
    coinPurchaseKey: String,
    notice: MutableState<String?>,
    status: MutableState<PlaybackStatus?>,
    error: MutableState<String?>,
    purchasingWithCoins: MutableState<Boolean>,
) {
    try {
        val purchase = commerceApi.buyWithCoins(
            CoinTicketRequest(detail.id, coinPurchaseKey),
        )
        // Either flag means the user holds a ticket, so buying again when the ticket is already
        // owned also counts as success.
        if (purchase.isAlreadyEntitled || purchase.isPaid) {
            notice.value = "You have a ticket — enjoy the show."
            // A failed status refresh is ignored, so the notice still shows and the status keeps
            // its previous value.
            runCatching { playbackApi.status(detail.id) }
                .onSuccess { status.value = it }
        } else {
            error.value = "Ticket purchase could not be completed. Try again."
        }
    } catch (e: ApiException) {
        error.value = e.userMessage
    } catch (e: IOException) {
        error.value = "You appear to be offline. Check your connection and try again."
    }
    purchasingWithCoins.value = false
}
