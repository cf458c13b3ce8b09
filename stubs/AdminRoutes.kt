// Stand-in for the streaming service's API: the admin endpoints (movies, uploads, members, sales,
// activity). Admins only; every change writes an audit entry.
package com.jaltelor.standin

import com.jaltelor.app.core.network.dto.AdminPurchase
import com.jaltelor.app.core.network.dto.AdminPurchasesResponse
import com.jaltelor.app.core.network.dto.AdminStats
import com.jaltelor.app.core.network.dto.AdminTaxonomy
import com.jaltelor.app.core.network.dto.AdminTitle
import com.jaltelor.app.core.network.dto.AdminUser
import com.jaltelor.app.core.network.dto.AdminUsersResponse
import com.jaltelor.app.core.network.dto.AuditEntry
import com.jaltelor.app.core.network.dto.AuditResponse
import com.jaltelor.app.core.network.dto.CreateMovieRequest
import com.jaltelor.app.core.network.dto.DeleteMovieResponse
import com.jaltelor.app.core.network.dto.FeaturedRequest
import com.jaltelor.app.core.network.dto.MemberActionRequest
import com.jaltelor.app.core.network.dto.PresignRequest
import com.jaltelor.app.core.network.dto.PresignResponse
import com.jaltelor.app.core.network.dto.TaxonomyCollection
import com.jaltelor.app.core.network.dto.UploadStat
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.util.UUID

/** Uploaded images are served by the stand-in itself, at the address presign gave for them. */
fun StandIn.uploadUrl(key: String) = "${baseUrl}uploads/$key"

fun Title.toAdmin(standIn: StandIn) = AdminTitle(
    id = id, title = title, type = type, year = year, tagline = tagline, overview = overview, cast = cast,
    director = director, maturityRating = maturityRating, runtimeMinutes = runtimeMinutes, priceMinor = priceMinor,
    currency = currency, isPremiere = isPremiere, premiereStartAt = premiereStartAt, status = status, featured = featured,
    genres = genres, categories = categories, videoKey = video, posterKey = posterKey, heroKey = heroKey,
    posterUrl = standIn.assetUrl(posterKey),
)

private fun User.toAdmin() = AdminUser(id, email, name, role, status, emailVerified)

/** The page that offset and limit ask for. */
private fun <T> Call.page(all: List<T>): List<T> =
    all.drop(query["offset"]?.toIntOrNull() ?: 0).take(query["limit"]?.toIntOrNull() ?: 20)

/** One PATCH key onto a title; the keys are the create call's wire names, and null clears. */
private fun Title.patch(key: String, v: JsonElement) {
    val text = (v as? JsonPrimitive)?.contentOrNull
    val list = (v as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
    when (key) {
        "title" -> title = text?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "A title is required.")
        "type" -> type = text ?: type
        "year" -> year = v.jsonPrimitive.intOrNull ?: year
        "tagline" -> tagline = text
        "overview" -> overview = text.orEmpty()
        "genres" -> genres = list
        "cast" -> cast = list
        "director" -> director = text
        "categories" -> categories = list
        "rating" -> maturityRating = text
        "durationMin" -> runtimeMinutes = v.jsonPrimitive.intOrNull
        "price" -> priceMinor = v.jsonPrimitive.longOrNull ?: priceMinor
        "videoKey" -> video = text
        "posterKey" -> posterKey = text
        "heroKey" -> heroKey = text
        "status" -> status = text ?: status
        "isPremiere" -> isPremiere = v.jsonPrimitive.booleanOrNull ?: isPremiere
        "premiereAt" -> premiereStartAt = text
        else -> throw HttpError(400, "Unknown field: $key")
    }
}

fun StandIn.adminRoutes() {
    route("GET", "v1/admin/stats") {
        admin
        json(AdminStats(
            totalMovies = state.titles.size,
            publishedMovies = state.titles.count { it.status == "published" },
            totalMembers = state.users.size,
            ticketsSold = state.grants.size,
            revenueMinor = state.purchases.filter { it.status == "paid" }.sumOf { it.amountMinor },
        ))
    }
    // Newest first.
    route("GET", "v1/admin/movies") { admin; json(state.titles.asReversed().map { it.toAdmin(standIn) }) }
    route("GET", "v1/admin/movies/{id}") { admin; json(state.title(params.getValue("id")).toAdmin(standIn)) }
    route("POST", "v1/admin/movies") {
        val me = admin
        val r = body<CreateMovieRequest>()
        if (r.title.isBlank()) throw HttpError(422, "A title is required.")
        val t = Title(
            title = r.title, type = r.type, overview = r.overview, tagline = r.tagline, year = r.year, priceMinor = r.price,
            currency = r.currency, genres = r.genres, categories = r.categories, cast = r.cast, director = r.director,
            maturityRating = r.rating, runtimeMinutes = r.durationMin, video = r.videoKey, posterKey = r.posterKey,
            heroKey = r.heroKey, isPremiere = r.isPremiere, premiereStartAt = r.premiereAt, status = r.status,
        )
        state.titles += t
        state.record(me, "movie.create", "movie", t.id, mapOf("title" to t.title, "status" to t.status))
        json(t.toAdmin(standIn))
    }
    route("PATCH", "v1/admin/movies/{id}") {
        val me = admin
        val t = state.title(params.getValue("id"))
        val changes = body<JsonObject>()
        changes.forEach { (k, v) -> t.patch(k, v) }
        state.record(me, "movie.update", "movie", t.id, mapOf("title" to t.title, "fields" to changes.keys.joinToString(", ")))
        json(t.toAdmin(standIn))
    }
    route("DELETE", "v1/admin/movies/{id}") {
        val me = admin
        val t = state.title(params.getValue("id"))
        // The tickets held for it were sold; they stay on record.
        val sold = state.grants.count { it.titleId == t.id }
        state.titles -= t
        state.record(me, "movie.delete", "movie", t.id, mapOf("title" to t.title, "soldTickets" to "$sold"))
        json(DeleteMovieResponse(deleted = true, id = t.id, soldTickets = sold))
    }
    route("PUT", "v1/admin/movies/{id}/featured") {
        val me = admin
        val t = state.title(params.getValue("id"))
        t.featured = body<FeaturedRequest>().featured
        state.record(me, if (t.featured) "movie.feature" else "movie.unfeature", "movie", t.id, mapOf("title" to t.title))
        json(t.toAdmin(standIn))
    }
    route("GET", "v1/admin/taxonomy") {
        admin
        // The fixed collections plus whatever the titles already use.
        val slugs = (listOf("new-listings", "trending", "premieres", "series") + state.titles.flatMap { it.categories }).distinct()
        json(AdminTaxonomy(
            collections = slugs.map { s -> TaxonomyCollection(s, s.split('-').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }) },
        ))
    }

    // Uploads: presign reserves a key (empty until the PUT lands), the PUT stores the bytes, stat reports them.
    route("POST", "v1/admin/uploads/presign") {
        admin
        val r = body<PresignRequest>()
        if (r.kind !in setOf("video", "poster", "hero")) throw HttpError(400, "Unknown upload kind.")
        val key = "${r.kind}-${UUID.randomUUID()}.${r.contentType.substringAfter('/')}"
        state.uploads[key] = ByteArray(0)
        json(PresignResponse(enabled = true, key = key, uploadUrl = standIn.uploadUrl(key), headers = mapOf("Content-Type" to r.contentType)))
    }
    route("PUT", "uploads/{key}") {
        val key = params.getValue("key")
        if (key !in state.uploads) throw HttpError(403, "This upload address was not issued.")
        state.uploads[key] = bodyBytes
        null
    }
    route("GET", "v1/admin/uploads/stat") {
        admin
        val bytes = state.uploads[query["key"].orEmpty()]
        json(UploadStat(exists = bytes != null, size = bytes?.size?.toLong() ?: 0))
    }

    route("GET", "v1/admin/users") {
        admin
        val q = query["q"]?.trim().orEmpty()
        val found = state.users.filter { q.isEmpty() || it.name.contains(q, true) || it.email.contains(q, true) }
        json(AdminUsersResponse(found.size, page(found).map { it.toAdmin() }))
    }
    route("POST", "v1/admin/users/{id}/actions") {
        val me = admin
        val u = state.users.firstOrNull { it.id == params["id"] } ?: throw HttpError(404, "Member not found.")
        if (u.id == me.id) throw HttpError(409, "You can't change your own account.")
        val action = body<MemberActionRequest>().action
        when (action) {
            "PROMOTE" -> u.role = "admin"
            "DEMOTE" -> u.role = "viewer"
            "SUSPEND" -> u.status = "suspended"
            "REACTIVATE" -> u.status = "active"
            "VERIFY" -> { u.emailVerified = true; u.verificationCode = null }
            else -> throw HttpError(400, "Unknown action.")
        }
        state.record(me, "user.${action.lowercase()}", "user", u.id, mapOf("email" to u.email))
        json(u.toAdmin())
    }

    route("GET", "v1/admin/purchases") {
        admin
        val q = query["q"]?.trim().orEmpty()
        val status = query["status"]
        val rows = state.purchases.asReversed().map { p ->
            AdminPurchase(
                reference = p.reference, userEmail = state.users.firstOrNull { it.id == p.userId }?.email.orEmpty(),
                beneficiaryEmail = p.beneficiaryEmail, titleId = p.titleId,
                titleName = state.titles.firstOrNull { it.id == p.titleId }?.title.orEmpty(),
                amountMinor = p.amountMinor, currency = p.currency, status = p.status, createdAt = p.createdAt,
            )
        }.filter { r ->
            (status == null || r.status == status) &&
                (q.isEmpty() || listOfNotNull(r.reference, r.userEmail, r.beneficiaryEmail, r.titleName).any { it.contains(q, true) })
        }
        json(AdminPurchasesResponse(rows.size, page(rows)))
    }
    route("GET", "v1/admin/audit") {
        admin
        val all = state.audit.asReversed().map {
            AuditEntry(id = it.id, action = it.action, actorEmail = it.actorEmail, targetType = it.targetType,
                targetId = it.targetId, createdAt = it.createdAt, details = it.details)
        }
        json(AuditResponse(all.size, page(all)))
    }
}
