// Stand-in for the streaming service's API: the account endpoints (profile, sessions,
// notifications and devices, purchase history, coin wallet).
package com.jaltelor.standin

import com.jaltelor.app.core.network.api.NotificationPreferences
import com.jaltelor.app.core.network.api.PushDevice
import com.jaltelor.app.core.network.api.ViewerNotification
import com.jaltelor.app.core.network.dto.CoinWalletSummary
import com.jaltelor.app.core.network.dto.GooglePlayCoinRequest
import com.jaltelor.app.core.network.dto.ProfileResponse
import com.jaltelor.app.core.network.dto.PurchaseRecord
import com.jaltelor.app.core.network.dto.SessionInfo
import com.jaltelor.app.core.network.dto.StoreCoinPack
import com.jaltelor.app.core.network.dto.SuccessResponse
import com.jaltelor.app.core.network.dto.UpdateProfileRequest
import java.time.Instant

private fun Call.note(id: String): Note = state.notes.firstOrNull { it.id == id && it.userId == user.id } ?: throw HttpError(404, "Notification not found.")

private fun Call.preferences(userId: String) = state.preferences[userId] ?: (true to true)

/** A signed-in user's device or a guest's (owner null); a guest never takes over a user's token. */
private fun Call.registerDevice(owner: String?): SuccessResponse {
    val token = body<PushDevice>().token
    if (token.isBlank()) throw HttpError(422, "A device token is required.")
    if (owner != null) state.devices[token] = owner else state.devices.putIfAbsent(token, null)
    return SuccessResponse()
}

fun StandIn.accountRoutes() {
    route("PATCH", "v1/profile") {
        val name = body<UpdateProfileRequest>().name.trim()
        if (name.isEmpty()) throw HttpError(422, "Enter your name.")
        user.name = name
        json(ProfileResponse(user.id, user.name, user.email))
    }
    route("GET", "v1/users/{id}") {
        // A viewer may read only their own account.
        if (params["id"] != user.id && user.role != "admin") throw HttpError(403, "Admins only.")
        json((state.users.firstOrNull { it.id == params["id"] } ?: throw HttpError(404, "User not found.")).toCurrentUser())
    }

    route("GET", "v1/sessions") {
        json(state.signIns.filter { it.userId == user.id }.reversed()
            .map { SessionInfo(it.id, it.device, current = it.accessToken == token) })
    }
    route("DELETE", "v1/sessions/{id}") {
        if (!state.signIns.removeIf { it.id == params["id"] && it.userId == user.id }) throw HttpError(404, "Session not found.")
        json(SuccessResponse())
    }

    route("GET", "v1/notifications") {
        json(state.notes.filter { it.userId == user.id }.reversed().map { ViewerNotification(it.id, it.title, it.body, it.readAt, it.createdAt) })
    }
    route("PUT", "v1/notifications/{id}/read") {
        note(params.getValue("id")).run { if (readAt == null) readAt = now() }
        null
    }
    route("GET", "v1/notifications/preferences") {
        val (email, push) = preferences(user.id)
        json(NotificationPreferences(email, push))
    }
    route("PUT", "v1/notifications/preferences") {
        val req = body<NotificationPreferences>()
        state.preferences[user.id] = req.emailEnabled to req.pushEnabled
        val (email, push) = preferences(user.id)
        json(NotificationPreferences(email, push))
    }
    route("POST", "v1/notifications/devices") { json(registerDevice(user.id)) }
    route("POST", "v1/notifications/guest-device") { json(registerDevice(null)) }
    route("DELETE", "v1/notifications/devices/{token}") {
        val token = params.getValue("token")
        // A guest device may be removed by whoever holds its token; a user's only by that user.
        if (token !in state.devices || state.devices[token].let { it != null && it != userOrNull?.id }) throw HttpError(404, "Device not found.")
        state.devices.remove(token)
        json(SuccessResponse())
    }

    route("GET", "v1/purchases") {
        json(state.purchases.filter { it.userId == user.id }.sortedByDescending { Instant.parse(it.createdAt) }.map {
            PurchaseRecord(it.reference, state.titles.firstOrNull { t -> t.id == it.titleId }?.title ?: "Removed title",
                it.amountMinor, it.currency, it.status, it.beneficiaryEmail, it.createdAt)
        })
    }
    route("GET", "v1/wallet") { json(CoinWalletSummary(state.wallets[user.id] ?: 0)) }
    route("GET", "v1/wallet/google/products") {
        json(state.coinPacks.map { (id, coins) -> StoreCoinPack(id, coins) })
    }
    route("POST", "v1/wallet/google/confirm") {
        val req = body<GooglePlayCoinRequest>()
        user // 401 before anything else when signed out
        if (req.productId !in state.coinPacks) throw HttpError(422, "Unknown coin pack.")
        // No Play here to ask, so no token can be verified and nothing is credited.
        throw HttpError(402, "Google Play could not verify this purchase.")
    }
}
