// Stand-in for the streaming service's API: purchases (money is answered unpaid), tickets with
// coins, playback sessions and progress, and the placeholder media they play.
package com.jaltelor.standin

import com.jaltelor.app.core.network.dto.CoinTicketRequest
import com.jaltelor.app.core.network.dto.CreatePurchaseRequest
import com.jaltelor.app.core.network.dto.PlaybackSession
import com.jaltelor.app.core.network.dto.ProgressRequest
import com.jaltelor.app.core.network.dto.PurchaseResponse
import com.jaltelor.app.core.network.dto.StartPlaybackRequest
import com.jaltelor.app.core.network.dto.SuccessResponse
import com.jaltelor.app.core.network.dto.VerifyPurchaseResponse
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.util.UUID
import kotlin.math.sin

/** Length of every placeholder video, in seconds. */
const val MEDIA_SECONDS = 20

fun StandIn.commerceRoutes() {
    route("POST", "v1/purchases") {
        val req = body<CreatePurchaseRequest>()
        val title = state.title(req.titleId)
        val gift = req.beneficiaryEmail?.trim()?.ifEmpty { null }
        val owner = if (gift == null) user else state.users.firstOrNull { it.email.equals(gift, ignoreCase = true) }
        if (gift == null && state.grant(user.id, title.id)?.status == "active") {
            return@route json(PurchaseResponse("", "already_entitled", 0, title.currency))
        }
        // Money is never taken here: only a free title completes, and then grants its ticket.
        val free = title.priceMinor <= 0
        val purchase = Purchase("pur-" + UUID.randomUUID(), user.id, title.id, gift, title.priceMinor, title.currency,
            if (free) "paid" else "pending")
        state.purchases += purchase
        if (free && owner != null) giveTicket(owner, title, gift != null)
        json(purchase.response())
    }

    route("GET", "v1/purchases/verify") {
        val purchase = state.purchases.firstOrNull { it.reference == query["reference"] && it.userId == user.id }
            ?: throw HttpError(404, "No purchase with that reference.")
        json(VerifyPurchaseResponse(purchase.status, purchase.titleId))
    }

    route("POST", "v1/purchases/coins") {
        val req = body<CoinTicketRequest>()
        val title = state.title(req.titleId)
        // The same key answers with the purchase it already made, so a retried tap never pays twice.
        val reference = "coins-" + req.idempotencyKey
        state.purchases.firstOrNull { it.reference == reference && it.userId == user.id }?.let { return@route json(it.response()) }
        if (state.grant(user.id, title.id)?.status == "active") {
            return@route json(PurchaseResponse(reference, "already_entitled", 0, title.currency))
        }
        // One coin is worth ₦1, so a ticket costs its price in naira.
        val cost = (title.priceMinor / 100).toInt()
        val balance = state.wallets[user.id] ?: 0
        if (balance < cost) throw HttpError(402, "Not enough coins: this ticket costs $cost coins and you have $balance.")
        state.wallets[user.id] = balance - cost
        val purchase = Purchase(reference, user.id, title.id, null, title.priceMinor, title.currency, "paid")
        state.purchases += purchase
        giveTicket(user, title, false)
        json(purchase.response())
    }

    route("POST", "v1/playback/{titleId}/start") { startSession(null) }
    route("POST", "v1/playback/{titleId}/episodes/start") { startSession(body<StartPlaybackRequest>().episodeId) }

    route("POST", "v1/playback/{titleId}/progress") {
        val req = body<ProgressRequest>()
        val session = state.viewing[req.sessionId]?.takeIf { it.userId == user.id && it.titleId == params["titleId"] }
            ?: throw HttpError(404, "This viewing session has ended.")
        val saved = state.progress.firstOrNull { it.userId == user.id && it.titleId == session.titleId && it.episodeId == req.episodeId }
            ?: Progress(user.id, session.titleId, req.episodeId, 0, 0).also { state.progress += it }
        saved.position = req.positionSeconds
        saved.duration = req.durationSeconds
        saved.updatedAt = now()
        json(SuccessResponse())
    }

    route("GET", "media/{name}") {
        log("media ${params["name"]} for session ${query["session"]}")
        state.uploads[params["name"]] ?: placeholderWav()
    }
}

private fun Purchase.response() = PurchaseResponse(reference, status, amountMinor, currency)

private fun Call.giveTicket(owner: User, title: Title, gift: Boolean) {
    if (state.grant(owner.id, title.id)?.status != "active") {
        state.grants.removeAll { it.userId == owner.id && it.titleId == title.id }
        state.grants += Grant(owner.id, title.id)
    }
    state.notify(owner.id, "Your ticket is ready", if (gift) "${user.name} gave you a ticket for ${title.title}." else "Your ticket for ${title.title} is ready.")
}

/** 403 without a ticket, 409 without a video, 423 before it opens, 410 for an episode already seen. */
private fun Call.startSession(episodeId: String?): Any {
    val title = state.title(params.getValue("titleId"))
    val ticket = state.grant(user.id, title.id)?.status
    if (ticket != "active") {
        throw HttpError(403, if (ticket == null) "You need a ticket to watch ${title.title}." else "Your ticket for ${title.title} has $ticket.")
    }
    val episode = episodeId?.let { id -> title.episodes.firstOrNull { it.id == id } ?: throw HttpError(404, "Episode not found.") }
    val opensAt = if (episode != null) episode.availableAt else title.premiereStartAt?.takeIf { title.isPremiere }
    if (opensAt != null && Instant.parse(opensAt).isAfter(Instant.now())) throw HttpError(423, "This isn't showing yet.")
    val video = (if (episode != null) episode.video else title.video) ?: throw HttpError(409, "This title doesn't have a video yet.")
    val progress = state.progress.firstOrNull { it.userId == user.id && it.titleId == title.id && it.episodeId == episodeId }
    if (episode != null && progress != null && progress.position >= progress.duration) {
        throw HttpError(410, "You've already watched this episode.")
    }
    val session = ViewingSession("vs-" + UUID.randomUUID(), user.id, title.id)
    state.viewing[session.id] = session
    return json(PlaybackSession(title.id, episodeId, title.title, episode?.name, "${standIn.baseUrl}media/$video?session=${session.id}",
        MEDIA_SECONDS, progress?.position, user.email, session.id))
}

/** MEDIA_SECONDS of a quiet 440 Hz tone, 8 kHz mono 8-bit PCM, in a WAV file. */
private fun placeholderWav(): ByteArray {
    val rate = 8000
    val samples = rate * MEDIA_SECONDS
    val b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
    b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
    b.put("data".toByteArray()).putInt(samples)
    repeat(samples) { b.put((128 + 12 * sin(2 * Math.PI * 440 * it / rate)).toInt().toByte()) }
    return b.array()
}
