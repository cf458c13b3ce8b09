/*
 * Holds a title's editable classification values as an immutable draft with every field defaulting
 * to null, empty or false, so a blank draft needs no arguments. The companion factory seeds a
 * draft from a server TitleClassification, and classificationPatch compares two such drafts to
 * build a patch body.
 */
package com.jaltelor.app.core.network.dto

/**
 * Editable classification fields for title create/edit.
 */
data class ClassificationDraft(
    val contentFormat: String? = null,
    val genres: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val collections: List<String> = emptyList(),
    /** Manual industry slugs only; automatic ones are left out. */
    val industries: List<String> = emptyList(),
    val audience: String? = null,
    val ageRating: String? = null,
    val ratingJurisdiction: String? = null,
    val releaseDate: String? = null,
    val accessType: String? = null,
    val productionCountries: List<String> = emptyList(),
    val originalLanguages: List<String> = emptyList(),
    val audioLanguages: List<String> = emptyList(),
    val availableFrom: String? = null,
    val availableUntil: String? = null,
    val seriesComplete: Boolean = false,
) {
    companion object {
        /**
         * Copies each field one to one except industries, where entries whose isAuto is true are
         * dropped and the rest reduced to their slug. For example, three industries with one
         * automatic one give a list of two slugs.
         */
        fun from(dto: TitleClassification): ClassificationDraft = ClassificationDraft(
            contentFormat = dto.contentFormat,
            genres = dto.genres,
            tags = dto.tags,
            collections = dto.collections,
            industries = dto.industries.filterNot { it.isAuto }.map { it.slug },
            audience = dto.audience,
            ageRating = dto.ageRating,
            ratingJurisdiction = dto.ratingJurisdiction,
            releaseDate = dto.releaseDate,
            accessType = dto.accessType,
            productionCountries = dto.productionCountries,
            originalLanguages = dto.originalLanguages,
            audioLanguages = dto.audioLanguages,
            availableFrom = dto.availableFrom,
            availableUntil = dto.availableUntil,
            seriesComplete = dto.seriesComplete,
        )
    }
}
