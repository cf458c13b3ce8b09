/*
 * Holds the navigation route patterns and builds concrete routes from ids. The constants carry
 * {placeholders} for the NavHost to match. The builder functions fill them through Uri.encode, so
 * an id or email containing '/', '?' or spaces stays a single path segment or query value.
 */
package com.jaltelor.app.navigation

import android.net.Uri

/** Route patterns for the NavHost and the builders the screens navigate with. */
object Routes {
    const val LANDING = "landing"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val VERIFY_EMAIL = "verify/{email}"
    const val HOME = "home"
    const val SEARCH = "search"
    const val TICKETS = "tickets"
    const val WATCHLIST = "watchlist"
    const val PROFILE = "profile"
    const val TITLE = "title/{id}"
    const val WATCH = "watch/{id}?episode={episode}"
    const val CHECKOUT = "checkout/{id}"
    const val PREMIERES = "premieres"
    const val PREMIERE_ROOM = "premiere/{id}"
    const val PURCHASES = "purchases"
    const val WALLET = "wallet"
    const val NOTIFICATIONS = "notifications"
    const val SETTINGS = "settings"
    const val ADMIN = "admin"
    const val ADMIN_MOVIE = "admin/movie?id={id}"

    fun verifyEmail(email: String) = "verify/${Uri.encode(email)}"
    fun title(id: String) = "title/${Uri.encode(id)}"
    /**
     * Without an episode the query is left off entirely, which matches the optional episode
     * argument of WATCH. For example, watch("m1", "e2") gives "watch/m1?episode=e2".
     */
    fun watch(id: String, episodeId: String? = null) =
        "watch/${Uri.encode(id)}" + (episodeId?.let { "?episode=${Uri.encode(it)}" } ?: "")
    fun checkout(id: String) = "checkout/${Uri.encode(id)}"
    fun premiereRoom(id: String) = "premiere/${Uri.encode(id)}"

    /** With no id the editor creates a movie. */
    fun adminMovie(id: String?) = if (id == null) "admin/movie" else "admin/movie?id=${Uri.encode(id)}"
}
