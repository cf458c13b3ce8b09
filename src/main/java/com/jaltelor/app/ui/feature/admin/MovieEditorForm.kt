/*
 * Compose-observable state for the admin movie editor, kept as text fields so partial input can be
 * typed before it is parsed. populate fills every field from an AdminTitle, or from defaults, and
 * first builds a LegacyFields baseline from which the genres text and category set are copied.
 * Derived getters parse the text on each read and feed validationError and the patch helpers,
 * which receive the current server baseline. applyServerLegacy later reconciles user edits with
 * fresh server values, and snapshot and restore carry every field, the baseline and the three
 * upload slots through a MovieEditorSnapshot.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jaltelor.app.core.network.dto.AdminTitle

/**
 * Observable form state for the movie editor.
 *
 * Holds the editable fields, the server baseline for the legacy genres/categories
 * fields and the three upload slots, and can be saved and restored through [snapshot]
 * and [restore].
 */
internal class MovieEditorForm {
    /**
     * Only populate, which sets it last, and restore, which copies it, change this flag.
     */
    var populated by mutableStateOf(false)
        private set
    /** Title captured at population. */
    var originalTitle by mutableStateOf<String?>(null)
        private set

    // Editable text fields.
    var title by mutableStateOf(""); var type by mutableStateOf("movie")
    var yearText by mutableStateOf(""); var tagline by mutableStateOf(""); var overview by mutableStateOf("")
    var genresText by mutableStateOf(""); var castText by mutableStateOf(""); var director by mutableStateOf("")
    var maturity by mutableStateOf(""); var runtimeText by mutableStateOf("")
    /** Price in major units (naira), e.g. "2500" or "2500.50". */
    var priceText by mutableStateOf("")

    // Classification.
    var categories by mutableStateOf(setOf(ALWAYS_CATEGORY))
    var isPremiere by mutableStateOf(false)
    var premiereText by mutableStateOf("")

    var status by mutableStateOf("draft")
    /**
     * Legacy genres/categories last taken from the server; the patch helpers and mergeServerLegacy
     * receive it as the reference for user edits.
     */
    var server by mutableStateOf(LegacyFields())
        private set
    /**
     * Nothing in this class changes it except restore, which copies it back from a snapshot.
     */
    var mergedClassificationSaves by mutableIntStateOf(0)

    val videoSlot = UploadSlotState(null)
    val posterSlot = UploadSlotState(null)
    val heroSlot = UploadSlotState(null)
    /**
     * A new list is built on every read, ordered video, poster, hero; uploadsBusy is true while
     * any slot is busy.
     */
    val slots get() = listOf(videoSlot, posterSlot, heroSlot)

    // Derived values and validation.
    val yearInt get() = yearText.trim().toIntOrNull()
    val priceMinor get() = parsePriceToMinor(priceText)
    val runtimeInt get() = runtimeText.trim().toIntOrNull()
    /**
     * Null whenever isPremiere is false, so an unparsable showtime only fails validation for
     * premieres.
     */
    val premiereIso get() = if (isPremiere) parseLocalToIso(premiereText) else null
    fun genresForPatch() = genresPatchValue(genresText, server)
    fun categoriesForPatch() = categoriesPatchValue(categories, server)
    val uploadsBusy get() = slots.any { it.busy }

    /**
     * Checks run in order and the first failure wins, e.g. a blank overview is reported even if
     * the year is also bad. Year 1888 passes but 1887 fails; blank runtime passes but "0" fails.
     */
    val validationError: String? get() {
        val y = yearInt; val runtime = runtimeInt
        return when {
            title.isBlank() -> "Title is required."
            overview.isBlank() -> "Overview is required."
            y == null || y !in 1888..2100 -> "Enter a valid release year."
            priceMinor == null -> "Enter a valid price in naira (e.g. 2500 or 2500.50)."
            runtimeText.isNotBlank() && (runtime == null || runtime <= 0) ->
                "Runtime must be a positive number of minutes."
            isPremiere && premiereIso == null ->
                "A premiere requires a showtime — enter it as YYYY-MM-DD HH:MM."
            else -> null
        }
    }

    /**
     * Fills the form from [initial] (or with defaults when it is null), resolves the
     * legacy genres/categories baseline and restores the upload slots to the stored keys.
     */
    fun populate(initial: AdminTitle?) {
        originalTitle = initial?.title
        title = initial?.title ?: ""; type = initial?.type ?: "movie"
        // A stored year of 0 or below becomes blank, so validation asks for a year instead of
        // showing 0.
        yearText = initial?.year?.takeIf { it > 0 }?.toString() ?: ""
        tagline = initial?.tagline ?: ""; overview = initial?.overview ?: ""
        castText = initial?.cast?.joinToString(", ") ?: ""
        director = initial?.director ?: ""; maturity = initial?.maturityRating ?: ""
        runtimeText = initial?.runtimeMinutes?.toString() ?: ""
        priceText = initial?.let { minorToMajorText(it.priceMinor) } ?: ""
        isPremiere = initial?.isPremiere ?: false
        premiereText = isoToLocalInput(initial?.premiereStartAt)
        status = initial?.status ?: "draft"
        // Built before the next two lines because genresText and categories are copied from it.
        server = LegacyFields.fromServer(initial?.genres.orEmpty(), initial?.categories.orEmpty())
        genresText = server.genres.joinToString(", ")
        categories = server.categories
        // Each slot keeps only its stored key; the other snapshot values take their defaults.
        videoSlot.restore(UploadSlotSnapshot(existingKey = initial?.videoKey))
        posterSlot.restore(UploadSlotSnapshot(existingKey = initial?.posterKey))
        heroSlot.restore(UploadSlotSnapshot(existingKey = initial?.heroKey))
        populated = true
    }

    /**
     * Merges the edited legacy genres/categories fields with fresh server values and
     * adopts those values as the new server baseline.
     */
    fun applyServerLegacy(fresh: LegacyFields) {
        // Merging must use the old baseline; assigning server = fresh first would make fresh its
        // own reference.
        val merged = mergeServerLegacy(genresText, categories, server, fresh)
        genresText = merged.genresText
        categories = merged.categories
        server = fresh
    }

    /**
     * Sets are stored as lists and the server baseline is split into two plain fields.
     */
    fun snapshot() = MovieEditorSnapshot(
        populated, originalTitle, title, type, yearText, tagline, overview, genresText, castText, director,
        maturity, runtimeText, priceText, categories.toList(), isPremiere, premiereText, status,
        server.genres, server.categories.toList(), mergedClassificationSaves,
        videoSlot.snapshot(), posterSlot.snapshot(), heroSlot.snapshot(),
    )

    fun restore(snapshot: MovieEditorSnapshot) {
        originalTitle = snapshot.originalTitle; title = snapshot.title; type = snapshot.type; yearText = snapshot.yearText
        tagline = snapshot.tagline; overview = snapshot.overview; genresText = snapshot.genresText; castText = snapshot.castText
        director = snapshot.director; maturity = snapshot.maturity; runtimeText = snapshot.runtimeText; priceText = snapshot.priceText
        // ALWAYS_CATEGORY is re-added to both the edited and server categories, so a snapshot
        // without it still restores it.
        categories = snapshot.categories.toSet() + ALWAYS_CATEGORY; isPremiere = snapshot.isPremiere; premiereText = snapshot.premiereText
        status = snapshot.status; server = LegacyFields(snapshot.serverGenres, snapshot.serverCategories.toSet() + ALWAYS_CATEGORY)
        mergedClassificationSaves = snapshot.mergedClassificationSaves
        videoSlot.restore(snapshot.video); posterSlot.restore(snapshot.poster); heroSlot.restore(snapshot.hero)
        // Set last, as in populate, so the flag changes only after all fields are in place.
        populated = snapshot.populated
    }
}
