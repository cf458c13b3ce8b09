package com.jaltelor.app.ui.feature.admin

import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.Json

/** Category that [mergeServerLegacy] always adds to the merged categories. */
const val ALWAYS_CATEGORY = "new-listings"

const val UPLOAD_INTERRUPTED = "Upload interrupted — choose the file again."

// Editor draft snapshot format; `ignoreUnknownKeys` lets snapshots with extra
// fields still be read.
internal val SnapshotJson = Json { ignoreUnknownKeys = true }

// Numeric entry for the admin form: money goes through BigDecimal rather than
// Double arithmetic and lands exactly on minor units.

/** A valid non-negative minor-unit value, 0 for blank input, or null (invalid). */
fun parsePriceToMinor(text: String): Long? {
    val cleaned = text.trim().replace("₦", "").replace(",", "")
    if (cleaned.isEmpty()) return 0L
    // Scaling before rounding keeps exact minor units, e.g. "12.345" becomes 1234.5, which rounds
    // to 1235. Negative amounts and values too large for a Long give null.
    return try { BigDecimal(cleaned).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact().takeIf { it >= 0 } }
    catch (_: NumberFormatException) { null } catch (_: ArithmeticException) { null }
}

/** Minor units -> the plain major-unit string an admin types ("1500", "12.25"). */
fun minorToMajorText(minor: Long): String = when {
    // Zero and below show as blank, and blank parses back to 0.
    minor <= 0 -> ""
    minor % 100 == 0L -> (minor / 100).toString()
    else -> BigDecimal(minor).movePointLeft(2).toPlainString()
}

/**
 * The PATCH value for a list field: the typed list only when it differs from
 * the server's value; otherwise `null`, which omits the field. Comparison is
 * exact on the trimmed sequence.
 */
fun genresPatchValue(genresText: String, server: LegacyFields): List<String>? {
    return splitCsv(genresText).takeIf { it != server.genres }
}

fun categoriesPatchValue(categories: Set<String>, server: LegacyFields): List<String>? =
    categories.takeIf { it != server.categories }?.toList()

/**
 * Rebases the form onto a fresh server value (ordered 3-way merge, keyed
 * case-insensitively for genres): untouched fields adopt the server's latest,
 * edited fields keep ours plus the server's non-overlapping changes, and
 * [ALWAYS_CATEGORY] is always included.
 */
fun mergeServerLegacy(
    genresText: String,
    categories: Set<String>,
    previous: LegacyFields,
    fresh: LegacyFields,
): LegacyFormValues {
    val typed = splitCsv(genresText)
    val mergedGenres = when {
        typed == previous.genres -> fresh.genres.joinToString(", ")
        fresh.genres == previous.genres -> genresText
        else -> mergeOrdered(previous.genres, typed, fresh.genres) { it.lowercase() }
            .joinToString(", ")
    }
    val addedCategories = categories - previous.categories
    val removedCategories = previous.categories - categories
    val mergedCategories = when {
        categories == previous.categories -> fresh.categories
        fresh.categories == previous.categories -> categories
        else -> (fresh.categories - removedCategories) + addedCategories
    } + ALWAYS_CATEGORY
    return LegacyFormValues(mergedGenres, mergedCategories)
}

/**
 * Keeps theirs' order, drops keys ours deleted from base, then appends ours' additions. distinctBy
 * keeps the first match, so theirs' spelling wins. Example: base [A,B], ours [A,C], theirs [A,B,D]
 * gives [A,D,C].
 */
fun <T> mergeOrdered(base: List<T>, ours: List<T>, theirs: List<T>, key: (T) -> Any? = { it }): List<T> {
    val baseKeys = base.map(key).toSet()
    val oursKeys = ours.map(key).toSet()
    val oursRemoved = baseKeys - oursKeys
    return (theirs.filter { key(it) !in oursRemoved } +
        ours.filter { key(it) !in baseKeys }).distinctBy(key)
}

/**
 * " a, ,b " gives [a, b]; blank text gives an empty list.
 */
fun splitCsv(text: String): List<String> =
    text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
