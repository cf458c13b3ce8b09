/*
 * Serializable section entry whose fields all have defaults, so absent JSON keys still decode.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SectionPlacement(
    val slug: String = "",
    val title: String = "",
    val eligible: Boolean = false,
    val reason: String? = null,
)
