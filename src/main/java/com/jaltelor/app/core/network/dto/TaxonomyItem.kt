package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A named entry such as an industry; slug is what titles store.
 */
@Serializable
data class TaxonomyItem(
    val slug: String = "",
    val name: String = "",
)
