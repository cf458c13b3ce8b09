/*
 * Runs an admin movie editor that loads or creates a movie, uploads media per slot, and saves it
 * with one create call or one PATCH. The form object is the shared state: it is restored from a
 * JSON snapshot in the saved-state bundle, filled from the server, updated by uploads, and read by
 * save. A navigation result counter from the classification sheet triggers a merge of server-owned
 * genres and categories into the form, serialized by a mutex. Compose state fields expose progress
 * and errors, and the UI reads them.
 */
package com.jaltelor.app.ui.feature.admin

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.jaltelor.app.core.network.api.AdminApi
import com.jaltelor.app.core.network.dto.CreateMovieRequest
import com.jaltelor.app.core.network.dto.PresignRequest
import com.jaltelor.app.core.network.dto.TaxonomyCollection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Backs the movie editor sheet: per-slot media intake (presign → upload →
 * STAT-verify → key), then one create or PATCH on save. Upload state is PER-SLOT
 * so hero/poster/video uploads can render AND progress/fail independently.
 */
class AdminMovieEditorViewModel(
    private val adminApi: AdminApi,
    private val resolver: ContentResolver,
    val movieId: String? /* null => create mode */,
    savedState: SavedStateHandle,
    private val navResults: SavedStateHandle
) : ViewModel() {

    /**
     * Single source of editor data; the saved-state provider serializes it, and uploads and save
     * both read its slots.
     */
    internal val form = MovieEditorForm()

    /**
     * Compose snapshot state with private setters, so only this class changes these flags and the
     * UI recomposes on each change.
     */
    var loading by mutableStateOf(false); private set
    var loadError by mutableStateOf<String?>(null); private set
    var collectionOptions by mutableStateOf<List<TaxonomyCollection>?>(null); private set
    var taxonomyError by mutableStateOf<String?>(null); private set
    var saving by mutableStateOf(false); private set
    var saveError by mutableStateOf<String?>(null); private set
    var saveSuccess by mutableStateOf<String?>(null); private set
    var finished by mutableStateOf(false); private set
    var deleting by mutableStateOf(false); private set
    var deletedSoldTickets by mutableStateOf<Int?>(null); private set
    var refreshingLegacy by mutableStateOf(false); private set
    var legacyRefreshError by mutableStateOf<String?>(null); private set

    /**
     * Serializes syncLegacyFromServer so the flow collector and retryLegacyRefresh cannot both
     * pass the saves check and fetch for the same count.
     */
    private val legacyMutex = Mutex()

    init {
        // The snapshot is restored only when it was populated, so a form saved before any data
        // arrived falls through to a fresh populate or load.
        val restored = savedState.get<Bundle>(FORM_STATE_KEY)
            ?.getString(FORM_JSON)
            ?.let { MovieEditorSnapshot.decode(it) }
            ?.takeIf { it.populated }
        if (restored != null) {
            form.restore(restored)
        }
        // The provider is registered after the restore, and it re-encodes the live form every time
        // state is saved, so the same key holds both sides of the round trip.
        savedState.setSavedStateProvider(FORM_STATE_KEY) {
            bundleOf(FORM_JSON to form.snapshot().encode())
        }

        // A restored form skips the network load; create mode fills defaults with populate(null).
        if (!form.populated) {
            if (movieId == null) form.populate(null) else load()
        }
        loadTaxonomy()
        viewModelScope.launch {
            // The flow emits the current counter on subscription and again on every increment, and
            // syncLegacyFromServer filters out counts already merged.
            navResults.getStateFlow("adminClassificationSaved", 0).collect { saves ->
                syncLegacyFromServer(saves)
            }
        }
    }

    fun load() {
        val id = movieId ?: return
        loading = true
        loadError = null
        viewModelScope.launch {
            try {
                // Recording the counter right after populate marks earlier classification saves as
                // already covered by this full load; for example, a count of 2 sets the merged
                // count to 2, so only a later 3 triggers a merge.
                form.populate(adminApi.movie(id))
                form.mergedClassificationSaves = classificationSaves()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                loadError = e.adminFriendlyMessage()
            }
            // Reached after success or a caught failure, so the spinner clears either way.
            loading = false
        }
    }

    fun loadTaxonomy() {
        taxonomyError = null
        viewModelScope.launch {
            try {
                collectionOptions = adminApi.taxonomy().collections
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                taxonomyError = e.adminFriendlyMessage()
            }
        }
    }

    fun retryLegacyRefresh() {
        viewModelScope.launch {
            // Re-reads the current counter instead of a remembered value, so a retry also picks up
            // saves made since the failure.
            syncLegacyFromServer(classificationSaves())
        }
    }

    private fun classificationSaves(): Int =
        navResults.get<Int>("adminClassificationSaved") ?: 0

    /**
     * Pull server-owned legacy fields once the movie has loaded. If the
     * classification sheet saved after the initial load, MERGE them in — do not
     * replace the whole form (would wipe in-progress editor edits).
     */
    private suspend fun syncLegacyFromServer(saves: Int) {
        legacyMutex.withLock {
            val id = movieId ?: return
            // Before the form is populated, nothing is merged; the pending load records the
            // counter itself, which covers these saves.
            if (!form.populated) return
            val lastSeen = form.mergedClassificationSaves
            if (saves <= lastSeen) return

            refreshingLegacy = true
            legacyRefreshError = null
            try {
                val fresh = adminApi.movie(id)
                // Only genres and categories from the fresh copy are applied, and the rest of the
                // form keeps the user's edits.
                form.applyServerLegacy(LegacyFields.fromServer(fresh.genres, fresh.categories))
                // The merged count is advanced only on success, so after a failure the same count
                // stays eligible for retry.
                form.mergedClassificationSaves = saves
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                legacyRefreshError = e.adminFriendlyMessage()
            } finally {
                refreshingLegacy = false
            }
        }
    }

    /**
     * Any kind other than "video" or "poster" maps to the hero slot.
     */
    fun slotFor(kind: String): UploadSlotState = when (kind) {
        "video" -> form.videoSlot
        "poster" -> form.posterSlot
        else -> form.heroSlot
    }

    /** Run presign → upload (progress) → STAT-verify for one slot. */
    fun startUpload(kind: String, uri: Uri) {
        val slot = slotFor(kind)
        viewModelScope.launch {
            // The type is checked against the slot's allow-list before any network call; when the
            // type is known, the failure message appends it in parentheses.
            val contentType = resolveContentType(resolver, uri)
            val allowed = if (kind == "video") VIDEO_TYPES else IMAGE_TYPES
            if (contentType == null || contentType !in allowed) {
                slot.phase = UploadPhase.Failed(
                    if (kind == "video") "Unsupported video type${contentType?.let { " ($it)" }.orEmpty()} — use MP4, MOV or WebM."
                    else "Unsupported image type${contentType?.let { " ($it)" }.orEmpty()} — use JPG, PNG or WebP."
                )
                return@launch
            }
            // Progress starts outside the 0–1 range that later coerced values use, before the file
            // size or presign result is known.
            slot.phase = UploadPhase.Uploading(-1f)
            try {
                // 1) Presign
                val p = adminApi.presignUpload(PresignRequest(kind, contentType))
                // A disabled or URL-less presign becomes an IOException, so it ends in the same
                // Failed phase as network errors.
                if (!p.enabled || p.uploadUrl.isBlank()) {
                    throw IOException("Uploads are disabled on the server.")
                }
                // 2) Stream upload with progress
                val putType = p.headers["Content-Type"] ?: contentType
                val total = queryFileSize(resolver, uri)
                var lastEmitted = 0f
                val body = ContentUriRequestBody(resolver, uri, putType.toMediaType(), total) { f ->
                    // Throttle to ~1% steps.
                    val step = 0.01f
                    // Progress is written only after a gain of at least 0.01 or at completion; for
                    // example, from 0, f=0.005 is skipped, f=0.012 is written and becomes the new
                    // baseline, and f=1.0 is always written.
                    if (f >= 1f || f - lastEmitted >= step) {
                        lastEmitted = f
                        slot.phase = UploadPhase.Uploading(f.coerceIn(0f, 1f))
                    }
                }
                adminApi.uploadMedia(p.uploadUrl, body)
                // 3) Verify object exists & has size before saving the key
                slot.phase = UploadPhase.Verifying
                // Stat must report an existing object with a positive size; a zero-byte upload
                // fails here rather than leaving a key in the form.
                val stat = adminApi.uploadStat(p.key)
                if (!stat.exists || stat.size <= 0L) {
                    throw IOException("Upload could not be verified — please try again.")
                }
                // 4) Key entered the form; save will reference it.
                slot.phase = UploadPhase.Verified(p.key, stat.size)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                slot.phase = UploadPhase.Failed(e.adminFriendlyMessage())
            }
        }
    }

    fun save() {
        // An unparsable year or price makes save return silently; the form's own validation state
        // is expected to explain why.
        val year = form.yearInt ?: return
        val price = form.priceMinor ?: return
        // Save is refused while uploads are running, a delete is in flight, or a legacy merge is
        // rewriting genres and categories.
        if (form.validationError != null || form.uploadsBusy || saving || deleting || refreshingLegacy) return
        saveError = null; saveSuccess = null
        saving = true
        viewModelScope.launch {
            try {
                val id = movieId
                if (id == null) {
                    // Create trims text here and sends blank optional fields as null; the currency
                    // is fixed to NGN.
                    adminApi.createMovie(
                        CreateMovieRequest(
                            title = form.title.trim(),
                            overview = form.overview.trim(),
                            year = year,
                            type = form.type,
                            tagline = form.tagline.trim().takeIf { it.isNotBlank() },
                            genres = splitCsv(form.genresText),
                            cast = splitCsv(form.castText),
                            director = form.director.trim().takeIf { it.isNotBlank() },
                            categories = form.categories.toList(),
                            rating = form.maturity.trim().takeIf { it.isNotBlank() },
                            durationMin = form.runtimeInt,
                            price = price,
                            currency = "NGN",
                            posterKey = form.posterSlot.keyForSave,
                            heroKey = form.heroSlot.keyForSave,
                            videoKey = form.videoSlot.keyForSave,
                            status = form.status,
                            isPremiere = form.isPremiere,
                            premiereAt = form.premiereIso
                        )
                    )
                    saveSuccess = "Movie created."
                } else {
                    // One raw PATCH of the editor fields.
                    adminApi.updateMovieRaw(
                        id,
                        buildPatchBody(
                            title = form.title,
                            type = form.type,
                            year = year,
                            tagline = form.tagline,
                            overview = form.overview,
                            genres = form.genresForPatch(),
                            cast = splitCsv(form.castText),
                            director = form.director,
                            categories = form.categoriesForPatch(),
                            maturity = form.maturity,
                            durationMin = form.runtimeInt,
                            price = price,
                            videoKey = form.videoSlot.keyForSave,
                            posterKey = form.posterSlot.keyForSave,
                            heroKey = form.heroSlot.keyForSave,
                            status = form.status,
                            isPremiere = form.isPremiere,
                            premiereAt = form.premiereIso
                        )
                    )
                    saveSuccess = "Changes saved."
                }
                // saveSuccess stays visible for 700 ms before finished flips; saving is left true
                // on success, so the guard blocks a second submit in that window.
                delay(700)
                finished = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                saveError = e.adminFriendlyMessage()
                // Only failure clears saving, which re-enables the save button for a retry.
                saving = false
            }
        }
    }

    fun delete() {
        val id = movieId ?: return
        // The delete error is shown through saveError, so the editor uses one error banner for
        // save and delete.
        deleting = true; saveError = null
        viewModelScope.launch {
            try {
                val result = adminApi.deleteMovie(id)
                // The sold-ticket count reported by the server is kept for the UI after deletion.
                deletedSoldTickets = result.soldTickets
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                saveError = e.adminFriendlyMessage()
            }
            deleting = false
        }
    }

    companion object {
        /**
         * The restore in init and the provider registration both use this key, so the two must
         * stay identical.
         */
        const val FORM_STATE_KEY = "movieEditorForm"
        const val FORM_JSON = "json"

        fun factory(
            adminApi: AdminApi,
            resolver: ContentResolver,
            movieId: String?,
            navResults: SavedStateHandle
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // createSavedStateHandle gives this ViewModel its own handle for form persistence,
                // while navResults is a separate handle supplied by the caller for results from
                // other screens.
                AdminMovieEditorViewModel(
                    adminApi, resolver, movieId,
                    createSavedStateHandle(), navResults
                )
            }
        }
    }
}
