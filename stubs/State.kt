// Stand-in for the streaming service's API: its in-memory state and the seed that fills it.
package com.jaltelor.standin

import kotlinx.serialization.Serializable
import java.time.Instant
import java.util.UUID

@Serializable
class User(
    val id: String = UUID.randomUUID().toString(),
    var email: String,
    var name: String,
    var password: String,
    var role: String = "viewer",
    var status: String = "active",
    var emailVerified: Boolean = false,
    var verificationCode: String? = null,
)

@Serializable
class Ep(val id: String, val number: Int, val name: String, val video: String? = "episode.wav", val availableAt: String? = null)

@Serializable
class Title(
    val id: String = UUID.randomUUID().toString(),
    var title: String,
    var type: String = "movie",
    var overview: String = "",
    var tagline: String? = null,
    var year: Int = 0,
    var priceMinor: Long = 0,
    var currency: String = "NGN",
    var genres: List<String> = emptyList(),
    var categories: List<String> = listOf("new-listings"),
    var cast: List<String> = emptyList(),
    var director: String? = null,
    var maturityRating: String? = null,
    var runtimeMinutes: Int? = null,
    /** A media name the stand-in serves, or an uploaded key. */
    var video: String? = null,
    var trailer: String? = null,
    var posterKey: String? = null,
    var heroKey: String? = null,
    var isPremiere: Boolean = false,
    /** Minutes from the stand-in's start in the seed; an ISO instant once loaded. */
    var premiereInMinutes: Long? = null,
    var premiereStartAt: String? = null,
    var status: String = "published",
    var featured: Boolean = false,
    var episodes: List<Ep> = emptyList(),
    val createdAt: String = now(),
)

class Purchase(val reference: String, val userId: String, val titleId: String, val beneficiaryEmail: String?,
               val amountMinor: Long, val currency: String, var status: String, val createdAt: String = now())

class Grant(val userId: String, val titleId: String, var status: String = "active", val startedAt: String = now(), var expiresAt: String? = null)

class Progress(val userId: String, val titleId: String, val episodeId: String?, var position: Int, var duration: Int, var updatedAt: String = now())

class ViewingSession(val id: String, val userId: String, val titleId: String)

class Chat(val id: String, val titleId: String, val userId: String, val userName: String, val body: String, val createdAt: String)

class Note(val id: String, val userId: String, val title: String, val body: String, var readAt: String? = null, val createdAt: String = now())

class SignIn(val id: String, val userId: String, val refreshToken: String, var accessToken: String, val device: String)

class Audit(val id: String, val action: String, val actorEmail: String, val targetType: String, val targetId: String?, val details: Map<String, String>, val createdAt: String = now())

@Serializable
class Seed(val users: List<User>, val titles: List<Title>, val coinPacks: Map<String, Int> = emptyMap())

/** Monotonic ISO instants, so "since" comparisons never tie. */
private var lastNow = 0L
fun now(): String = synchronized(Seed::class) {
    val t = maxOf(System.currentTimeMillis(), lastNow + 1).also { lastNow = it }
    Instant.ofEpochMilli(t).toString()
}

class State(seed: Seed) {
    val users = seed.users.toMutableList()
    val titles = seed.titles.onEach { t ->
        t.premiereInMinutes?.let { t.premiereStartAt = Instant.now().plusSeconds(it * 60).toString() }
    }.toMutableList()
    val coinPacks = seed.coinPacks
    val signIns = mutableListOf<SignIn>()
    val purchases = mutableListOf<Purchase>()
    val grants = mutableListOf<Grant>()
    val progress = mutableListOf<Progress>()
    val viewing = mutableMapOf<String, ViewingSession>()
    val watchlist = mutableMapOf<String, MutableList<String>>()
    val wallets = mutableMapOf<String, Int>()
    val chats = mutableListOf<Chat>()
    val notes = mutableListOf<Note>()
    val preferences = mutableMapOf<String, Pair<Boolean, Boolean>>()
    val devices = mutableMapOf<String, String?>()
    val audit = mutableListOf<Audit>()
    val uploads = mutableMapOf<String, ByteArray>()

    fun userForAccess(token: String?): User? =
        token?.let { t -> signIns.firstOrNull { it.accessToken == t } }?.let { s -> users.firstOrNull { it.id == s.userId } }
            ?.takeIf { it.status != "suspended" }

    fun title(id: String): Title = titles.firstOrNull { it.id == id } ?: throw HttpError(404, "Title not found.")

    fun grant(userId: String, titleId: String): Grant? = grants.firstOrNull { it.userId == userId && it.titleId == titleId }

    fun notify(userId: String, title: String, body: String) {
        notes += Note(UUID.randomUUID().toString(), userId, title, body)
    }

    fun record(actor: User, action: String, targetType: String, targetId: String?, details: Map<String, String> = emptyMap()) {
        audit += Audit(UUID.randomUUID().toString(), action, actor.email, targetType, targetId, details)
    }

    companion object {
        fun seed(text: String) = State(StandInJson.decodeFromString<Seed>(text))
    }
}
