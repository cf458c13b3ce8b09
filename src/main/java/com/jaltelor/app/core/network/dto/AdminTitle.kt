package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A title as the admin console edits it: media as storage keys rather than URLs, price in
 * minor units. Every field has a default, so a sparse payload still populates the editor.
 */
@Serializable
data class AdminTitle(
    val id: String = "",
    val title: String = "",
    val type: String = "movie",
    val year: Int = 0,
    val tagline: String? = null,
    val overview: String = "",
    val cast: List<String> = emptyList(),
    val director: String? = null,
    val maturityRating: String? = null,
    val runtimeMinutes: Int? = null,
    val priceMinor: Long = 0,
    val currency: String = "NGN",
    val isPremiere: Boolean = false,
    val premiereStartAt: String? = null,
    val status: String = "draft",
    val featured: Boolean = false,
    val genres: List<String> = emptyList(),
    val categories: List<String> = emptyList(),
    val videoKey: String? = null,
    val posterKey: String? = null,
    val heroKey: String? = null,
    /** Only for the list row's thumbnail; the editor works with posterKey. */
    val posterUrl: String? = null,
) {
    val isSeries: Boolean get() = type == "series"
}
