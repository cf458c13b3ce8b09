package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * slug is what titles store; name is only for display.
 */
@Serializable
data class TaxonomyGenre(
    val slug: String = "",
    val name: String = "",
)
