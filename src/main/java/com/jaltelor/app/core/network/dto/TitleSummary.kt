package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The small form of a title used in rows, search results, tickets and the watchlist.
 */
@Serializable
data class TitleSummary(
    val id: String = "",
    val title: String = "",
    val type: String = "movie",
    val posterUrl: String? = null,
) {
    /**
     * Exact lowercase match; My Tickets opens a series' page instead of starting playback.
     */
    val isSeries: Boolean get() = type == "series"
}
