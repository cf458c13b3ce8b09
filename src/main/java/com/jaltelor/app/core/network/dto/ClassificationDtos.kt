package com.jaltelor.app.core.network.dto

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

private fun JsonObjectBuilder.scalarPatch(key: String, base: String?, edited: String?) {
    // Equal values, including null to null, add nothing. A value cleared to null is written as an
    // explicit JsonNull so it differs from an omitted key.
    if (base != edited) put(key, edited?.let { JsonPrimitive(it) } ?: JsonNull)
}

private fun JsonObjectBuilder.listPatch(key: String, base: List<String>, edited: List<String>, ordered: Boolean = false) {
    // Reordering alone is not a change, e.g. [a, b] to [b, a]. A size change is, so [a, a] to [a]
    // counts even though the sets match.
    val changed = if (ordered) base != edited else base.toSet() != edited.toSet() || base.size != edited.size
    // The whole edited list is sent, not a delta; an emptied list goes out as [].
    if (changed) putJsonArray(key) { edited.forEach { add(it) } }
}

/**
 * Builds a patch body by diffing the [edited] draft against its [base]. Only changed fields are
 * included; a scalar cleared to null is sent as an explicit JSON null.
 *
 * Lists are diffed by membership and size (except `genres`, which is order-significant).
 * `seriesComplete` is only included for series.
 */
fun classificationPatch(
    base: ClassificationDraft,
    edited: ClassificationDraft,
    isSeries: Boolean,
): JsonObject = buildJsonObject {
    scalarPatch("contentFormat", base.contentFormat, edited.contentFormat)
    listPatch("genres", base.genres, edited.genres, ordered = true)
    listPatch("tags", base.tags, edited.tags)
    listPatch("collections", base.collections, edited.collections)
    listPatch("industries", base.industries, edited.industries)
    scalarPatch("audience", base.audience, edited.audience)
    scalarPatch("ageRating", base.ageRating, edited.ageRating)
    scalarPatch("ratingJurisdiction", base.ratingJurisdiction, edited.ratingJurisdiction)
    scalarPatch("releaseDate", base.releaseDate, edited.releaseDate)
    scalarPatch("accessType", base.accessType, edited.accessType)
    listPatch("productionCountries", base.productionCountries, edited.productionCountries)
    listPatch("originalLanguages", base.originalLanguages, edited.originalLanguages)
    listPatch("audioLanguages", base.audioLanguages, edited.audioLanguages)
    scalarPatch("availableFrom", base.availableFrom, edited.availableFrom)
    scalarPatch("availableUntil", base.availableUntil, edited.availableUntil)
    // Left out for non-series titles even when the flag differs.
    if (isSeries && base.seriesComplete != edited.seriesComplete) {
        put("seriesComplete", JsonPrimitive(edited.seriesComplete))
    }
}
