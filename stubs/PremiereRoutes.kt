// Stand-in for the streaming service's API: the premiere endpoints (tickets, premieres, the room and its chat).
package com.jaltelor.standin

import com.jaltelor.app.core.network.dto.ChatMessage
import com.jaltelor.app.core.network.dto.Entitlement
import com.jaltelor.app.core.network.dto.PremiereRoom
import com.jaltelor.app.core.network.dto.SendChatRequest
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.core.network.dto.TitleSummary
import java.time.Instant
import java.util.UUID

fun StandIn.premiereRoutes() {
    // Where an uploaded poster would be served; the seeded titles have none.
    fun poster(t: Title) = assetUrl(t.posterKey)
    fun detail(t: Title) = TitleDetail(id = t.id, title = t.title, type = t.type, overview = t.overview, posterUrl = poster(t),
        year = t.year, price = t.priceMinor, isPremiere = t.isPremiere, premiereStartAt = t.premiereStartAt)
    fun Call.premiere() = state.title(params.getValue("titleId")).takeIf { it.isPremiere && it.status == "published" }
        ?: throw HttpError(404, "Premiere not found.")
    fun Chat.dto() = ChatMessage(id, userId, userName, body, createdAt)

    route("GET", "v1/entitlements") {
        val me = user
        json(state.grants.filter { it.userId == me.id }.map { g ->
            val t = state.titles.firstOrNull { it.id == g.titleId }
            Entitlement(g.titleId, g.status, g.startedAt, g.expiresAt, t?.let { TitleSummary(it.id, it.title, it.type, poster(it), it.year) })
        })
    }
    route("GET", "v1/premieres") {
        json(state.titles.filter { it.isPremiere && it.status == "published" }.map(::detail))
    }
    route("GET", "v1/premieres/{titleId}/room") {
        val t = premiere()
        val live = t.premiereStartAt?.let { Instant.parse(it) <= Instant.now() } ?: true
        json(PremiereRoom(t.id, detail(t), if (live) "live" else "upcoming", state.grant(user.id, t.id) != null))
    }
    route("GET", "v1/premieres/{titleId}/chat") {
        user
        val t = premiere()
        val since = query["since"]?.let { runCatching { Instant.parse(it) }.getOrNull() ?: throw HttpError(400, "since is not a time.") }
        json(state.chats.filter { it.titleId == t.id && (since == null || Instant.parse(it.createdAt) > since) }.map { it.dto() })
    }
    route("POST", "v1/premieres/{titleId}/chat") {
        val me = user
        val t = premiere()
        val text = body<SendChatRequest>().body.trim()
        if (text.isEmpty()) throw HttpError(400, "Type a message first.")
        val chat = Chat(UUID.randomUUID().toString(), t.id, me.id, me.name, text, now())
        state.chats += chat
        json(chat.dto())
    }
}
