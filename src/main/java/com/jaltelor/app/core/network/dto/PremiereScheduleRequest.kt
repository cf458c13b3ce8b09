/*
 * Serializable request body with a premiere flag and an optional start-time string, null by
 * default.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PremiereScheduleRequest(
    val isPremiere: Boolean,
    val premiereStartAt: String? = null
)
