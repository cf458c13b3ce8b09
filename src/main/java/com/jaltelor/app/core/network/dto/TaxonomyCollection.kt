package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A collection the editor offers as a category; slug is the value kept in a title's categories,
 * e.g. "new-listings".
 */
@Serializable
data class TaxonomyCollection(
    val slug: String = "",
    val name: String = "",
)
