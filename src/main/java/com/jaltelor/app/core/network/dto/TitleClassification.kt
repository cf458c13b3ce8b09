/*
 * Holds one title's classification and section placements as a kotlinx.serialization data class.
 * Every property has a default, so a payload that leaves out a field still decodes. The only
 * derived value is isSeries.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A title's full classification plus the sections it is placed in.
 */
@Serializable
data class TitleClassification(
	val titleId: String = "",
	val type: String = "movie",
	val contentFormat: String? = null,
	val effectiveFormat: String = "",

	val genres: List<String> = emptyList(),
	val tags: List<String> = emptyList(),
	val collections: List<String> = emptyList(),
	val industries: List<ClassifiedIndustry> = emptyList(),

	val audience: String? = null,
	val ageRating: String? = null,
	val ratingJurisdiction: String? = null,
	val releaseDate: String? = null,

	val accessType: String? = null,
	val effectiveAccess: String = "",

	val productionCountries: List<String> = emptyList(),
	val originalLanguages: List<String> = emptyList(),
	val audioLanguages: List<String> = emptyList(),

	val availableFrom: String? = null,
	val availableUntil: String? = null,

	val seriesComplete: Boolean = false,

	val placement: List<SectionPlacement> = emptyList(),
) {
	/**
	 * True only when type is exactly "series", matched case-sensitively. The default "movie", or
	 * any other spelling, gives false.
	 */
	val isSeries: Boolean get() = type == "series"
}
