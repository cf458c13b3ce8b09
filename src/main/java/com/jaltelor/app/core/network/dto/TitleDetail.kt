package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Everything the title page, the home hero and the premieres list show. Every field has a
 * default, so a sparse payload still decodes.
 */
@Serializable
data class TitleDetail(
    val id: String = "",
    val title: String = "",
    val type: String = "movie",
    val tagline: String? = null,
    val overview: String = "",
    val posterUrl: String? = null,
    val heroUrl: String? = null,
    val year: Int? = null,
    val runtimeMinutes: Int? = null,
    val maturityRating: String? = null,
    val genres: List<String> = emptyList(),
    val cast: List<String> = emptyList(),
    val director: String? = null,
    /** In minor units (kobo); 0 means the title is free. */
    val price: Long = 0,
    val currency: String = "NGN",
    val hasTrailer: Boolean = false,
    val premiereStartAt: String? = null,
    /** Empty for movies. */
    val episodes: List<Episode> = emptyList(),
) {
    /**
     * Exact lowercase match; a payload without a type is a movie.
     */
    val isSeries: Boolean get() = type == "series"

    /**
     * A free title's checkout grants its ticket at once, with no payment step.
     */
    val isFree: Boolean get() = price <= 0
}
