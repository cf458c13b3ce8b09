/*
 * Holds the lists of taxonomy entries in one serializable value, grouped by kind; decades are
 * plain strings while the other groups use typed entry classes.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every list defaults to empty, so input missing a key still decodes, leaving that group empty.
 */
@Serializable
data class AdminTaxonomy(
    val genres: List<TaxonomyGenre> = emptyList(),
    val tags: List<TaxonomyTag> = emptyList(),
    val industries: List<TaxonomyItem> = emptyList(),
    val collections: List<TaxonomyCollection> = emptyList(),
    val formats: List<TaxonomyOption> = emptyList(),
    val audiences: List<TaxonomyOption> = emptyList(),
    val accessTypes: List<TaxonomyOption> = emptyList(),
    val languages: List<TaxonomyLanguage> = emptyList(),
    val decades: List<String> = emptyList(),
)
