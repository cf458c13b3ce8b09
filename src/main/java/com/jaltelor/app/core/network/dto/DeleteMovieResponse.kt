package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Result of a movie delete request. `deleted == true` means it succeeded;
 * `soldTickets` carries the number of sold tickets reported for the movie.
 */
@Serializable
data class DeleteMovieResponse(
    val deleted: Boolean = false,
    val id: String = "",
    val soldTickets: Int = 0,
)
