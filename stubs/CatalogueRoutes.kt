// Stand-in for the streaming service's API: the catalogue, the watchlist and the viewer's side of playback
// (status, preload, continue watching).
package com.jaltelor.standin

import com.jaltelor.app.core.network.dto.AddWatchlistRequest
import com.jaltelor.app.core.network.dto.BrowseResponse
import com.jaltelor.app.core.network.dto.BrowseRow
import com.jaltelor.app.core.network.dto.ClearProgressResponse
import com.jaltelor.app.core.network.dto.ContinueWatchingItem
import com.jaltelor.app.core.network.dto.Episode
import com.jaltelor.app.core.network.dto.MediaUrlResponse
import com.jaltelor.app.core.network.dto.PlaybackStatus
import com.jaltelor.app.core.network.dto.SuccessResponse
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.core.network.dto.TitleSummary
import com.jaltelor.app.core.network.dto.WatchlistItem
import java.time.Instant

fun StandIn.assetUrl(key: String?): String? = key?.let { "${baseUrl}media/$it" }

fun StandIn.titleSummary(t: Title) = TitleSummary(t.id, t.title, t.type, assetUrl(t.posterKey))

fun StandIn.titleDetail(t: Title) = TitleDetail(
    id = t.id, title = t.title, type = t.type, tagline = t.tagline, overview = t.overview,
    posterUrl = assetUrl(t.posterKey), heroUrl = assetUrl(t.heroKey), year = t.year.takeIf { it > 0 },
    runtimeMinutes = t.runtimeMinutes, maturityRating = t.maturityRating, genres = t.genres, cast = t.cast,
    director = t.director, price = t.priceMinor, currency = t.currency, hasTrailer = t.trailer != null,
    premiereStartAt = t.premiereStartAt,
    episodes = t.episodes.map { Episode(it.id, it.number, it.name, it.availableAt) },
)

/** Only published titles are in the viewer's catalogue. */
fun State.publishedTitles(): List<Title> = titles.filter { it.status == "published" }

fun State.publishedTitle(id: String): Title = title(id).takeIf { it.status == "published" } ?: throw HttpError(404, "Title not found.")

/** The video a preload buffers: the movie's, or a series' first released episode's. */
fun Title.firstVideo(): String? = video ?: episodes.firstOrNull { ep ->
    ep.availableAt?.let { Instant.parse(it).isAfter(Instant.now()) } != true
}?.video

fun StandIn.catalogueRoutes() {
    route("GET", "v1/browse") {
        val titles = state.publishedTitles().sortedByDescending { it.createdAt }
        // Rows follow the categories in the order titles first name them.
        val rows = titles.flatMap { it.categories }.distinct().map { slug ->
            BrowseRow(slug, slug.split('-').joinToString(" ") { w -> w.replaceFirstChar(Char::uppercase) },
                titles.filter { slug in it.categories }.map(::titleSummary))
        }
        json(BrowseResponse((titles.firstOrNull { it.featured } ?: titles.firstOrNull())?.let(::titleDetail), rows))
    }
    route("GET", "v1/titles/{id}") { json(titleDetail(state.publishedTitle(params.getValue("id")))) }
    route("GET", "v1/titles/{id}/trailer") {
        val t = state.publishedTitle(params.getValue("id"))
        json(MediaUrlResponse(assetUrl(t.trailer ?: throw HttpError(404, "This title has no trailer."))))
    }
    route("GET", "v1/search") {
        // Every word of the query must start a word of the name, in any case.
        val words = query["q"].orEmpty().lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }
        val hits = if (words.isEmpty()) emptyList() else state.publishedTitles().filter { t ->
            val name = t.title.lowercase().split(Regex("\\W+"))
            words.all { w -> name.any { it.startsWith(w) } }
        }
        json(hits.map(::titleSummary))
    }

    route("GET", "v1/watchlist") {
        val items = state.watchlist[user.id].orEmpty().map { id ->
            WatchlistItem(id, state.titles.firstOrNull { it.id == id && it.status == "published" }?.let(::titleSummary))
        }
        json(items.reversed())
    }
    route("POST", "v1/watchlist") {
        val id = state.publishedTitle(body<AddWatchlistRequest>().titleId).id
        val list = state.watchlist.getOrPut(user.id) { mutableListOf() }
        if (id !in list) list += id
        json(SuccessResponse())
    }
    route("DELETE", "v1/watchlist/{titleId}") {
        state.watchlist[user.id]?.remove(params["titleId"])
        json(SuccessResponse())
    }

    route("GET", "v1/playback/{titleId}/status") {
        val t = state.title(params.getValue("titleId"))
        val status = state.grant(user.id, t.id)?.status ?: "none"
        json(PlaybackStatus(status == "active", status, state.grant(user.id, t.id)?.expiresAt))
    }
    route("GET", "v1/playback/{titleId}/prepare") {
        val t = state.title(params.getValue("titleId"))
        val entitled = state.grant(user.id, t.id)?.status == "active"
        json(MediaUrlResponse(t.firstVideo()?.takeIf { entitled }?.let { "${assetUrl(it)}?session=preload" }))
    }
    route("GET", "v1/playback/continue-watching") {
        val items = state.progress.filter { it.userId == user.id }.sortedByDescending { it.updatedAt }.distinctBy { it.titleId }.mapNotNull { p ->
            val t = state.titles.firstOrNull { it.id == p.titleId } ?: return@mapNotNull null
            ContinueWatchingItem(t.id, t.title, p.episodeId,
                t.episodes.firstOrNull { it.id == p.episodeId }?.name, p.position, p.duration)
        }
        json(items)
    }
    route("DELETE", "v1/playback/{titleId}/progress") {
        val id = params.getValue("titleId")
        json(ClearProgressResponse(id, state.progress.removeAll { it.userId == user.id && it.titleId == id }))
    }
}
