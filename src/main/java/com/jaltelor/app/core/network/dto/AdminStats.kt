package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Totals for the movies tab header. Missing fields decode as zero.
 */
@Serializable
data class AdminStats(
    val totalMovies: Int = 0,
    val publishedMovies: Int = 0,
    val totalMembers: Int = 0,
    val ticketsSold: Int = 0,
    val revenueMinor: Long = 0,
    val currency: String = "NGN",
)
