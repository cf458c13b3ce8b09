package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Body of a movie create. The names are the wire keys and differ from AdminTitle's (rating,
 * durationMin, price, premiereAt). Null optionals are left out, since defaults are not encoded.
 */
@Serializable
data class CreateMovieRequest(
    val title: String,
    val overview: String,
    val year: Int,
    val type: String,
    val tagline: String? = null,
    val genres: List<String>,
    val cast: List<String>,
    val director: String? = null,
    val categories: List<String>,
    val rating: String? = null,
    val durationMin: Int? = null,
    /** In minor units (kobo). */
    val price: Long,
    val currency: String,
    val posterKey: String? = null,
    val heroKey: String? = null,
    val videoKey: String? = null,
    val status: String,
    val isPremiere: Boolean,
    val premiereAt: String? = null,
)
