package com.jaltelor.app.ui.feature.admin

import kotlinx.serialization.Serializable

/**
 * Serializable snapshot of the movie editor's state, encoded as a single
 * [String]. A blob that fails to decode yields null instead of throwing.
 */
@Serializable
data class MovieEditorSnapshot(
    val populated: Boolean = false,
    val originalTitle: String? = null,
    val title: String = "",
    val type: String = "movie",
    val yearText: String = "",
    val tagline: String = "",
    val overview: String = "",
    val genresText: String = "",
    val castText: String = "",
    val director: String = "",
    val maturity: String = "",
    val runtimeText: String = "",
    val priceText: String = "",
    val categories: List<String> = listOf("new-listings"),
    val isPremiere: Boolean = false,
    val premiereText: String = "",
    val status: String = "draft",
    // Server-reported classification values and the client merge-save counter.
    val serverGenres: List<String> = emptyList(),
    val serverCategories: List<String> = listOf("new-listings"),
    val mergedClassificationSaves: Int = 0,
    val video: UploadSlotSnapshot = UploadSlotSnapshot(),
    val poster: UploadSlotSnapshot = UploadSlotSnapshot(),
    val hero: UploadSlotSnapshot = UploadSlotSnapshot(),
) {
    /**
     * Uses the same SnapshotJson instance as decode, so both directions share one format
     * configuration.
     */
    fun encode(): String = SnapshotJson.encodeToString(serializer(), this)

    companion object {
        // runCatching turns any exception thrown while decoding into null, not just parse errors,
        // so callers must supply their own fallback state.
        fun decode(text: String): MovieEditorSnapshot? = runCatching {
            // Keys absent from the text take the constructor defaults, so a blob missing some
            // fields still decodes.
            SnapshotJson.decodeFromString(serializer(), text)
        }.getOrNull()
    }
}
