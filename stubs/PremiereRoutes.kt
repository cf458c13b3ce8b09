// Stand-in for the streaming service's API: the premiere endpoints (tickets, premieres, the room and its chat).
package com.jaltelor.standin

import com.jaltelor.app.core.network.dto.ChatMessage
import com.jaltelor.app.core.network.dto.Entitlement
import com.jaltelor.app.core.network.dto.PremiereRoom
import com.jaltelor.app.core.network.dto.SendChatRequest
import java.time.Instant
import java.util.UUID

fun StandIn.premiereRoutes() {
    fun Call.premiere() = state.title(params.getValue("titleId")).takeIf { it.isPremiere && it.status == "published" }
        ?: throw HttpError(404, "Premiere not found.")
    fun Chat.dto() = ChatMessage(id, userName, body, createdAt)

    route("GET", "v1/entitlements") {
        val me = user
        json(state.grants.filter { it.userId == me.id }.map { g ->
            val t = state.titles.firstOrNull { it.id == g.titleId }
            Entitlement(g.titleId, g.status, g.startedAt, g.expiresAt, t?.let(::titleSummary))
        })
    }
    route("GET", "v1/premieres") {
        json(state.titles.filter { it.isPremiere && it.status == "published" }.map(::titleDetail))
    }
    route("GET", "v1/premieres/{titleId}/room") {
        val t = premiere()
        val live = t.premiereStartAt?.let { Instant.parse(it) <= Instant.now() } ?: true
        json(PremiereRoom(titleDetail(t), if (live) "live" else "upcoming", state.grant(user.id, t.id) != null))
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
