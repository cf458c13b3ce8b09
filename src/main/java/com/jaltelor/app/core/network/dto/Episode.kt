package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One episode of a series. A null availableAt means it is already out; a future one means the
 * episode is still premiere-locked.
 */
@Serializable
data class Episode(
    val id: String = "",
    val number: Int = 0,
    val name: String = "",
    val availableAt: String? = null,
)
