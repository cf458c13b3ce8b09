package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A Play product the backend will credit, and how many coins it gives. Play products not listed
 * here are never shown.
 */
@Serializable
data class StoreCoinPack(
    val productId: String = "",
    val coins: Int = 0,
)
