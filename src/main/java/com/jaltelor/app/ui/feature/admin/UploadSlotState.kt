package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * One file slot of an admin management screen: the key the record already has, plus the phase of
 * an upload for it. The slot can be flattened to an [UploadSlotSnapshot] and rebuilt from one.
 */
class UploadSlotState(initialKey: String?) {

    /** Key the loaded record already carried; `null` for a create form or a cleared slot. */
    var existingKey by mutableStateOf(initialKey)

    /** Phase of an upload begun in this session. */
    var phase by mutableStateOf<UploadPhase>(UploadPhase.Idle)

    /** True while an upload is running or being verified. */
    val busy: Boolean get() = phase is UploadPhase.Uploading || phase is UploadPhase.Verifying

    /** Key the record should carry if saved right now. */
    val keyForSave: String? get() = (phase as? UploadPhase.Verified)?.key ?: existingKey

    /** Drops the attachment and returns the slot to [UploadPhase.Idle]. */
    fun clear() {
        // With both fields reset, keyForSave becomes null, so saving now drops the attachment
        // rather than keeping the earlier key.
        existingKey = null
        phase = UploadPhase.Idle
    }

    /** Captures the slot as a flat snapshot. */
    fun snapshot(): UploadSlotSnapshot = when (val current = phase) {
        is UploadPhase.Verified -> UploadSlotSnapshot(
            existingKey = existingKey,
            verifiedKey = current.key,
            verifiedSize = current.sizeBytes,
        )
        // An upload still in progress is reported as interrupted.
        is UploadPhase.Uploading,
        UploadPhase.Verifying,
        -> UploadSlotSnapshot(
            existingKey = existingKey,
            failure = UPLOAD_INTERRUPTED,
        )
        is UploadPhase.Failed -> UploadSlotSnapshot(
            existingKey = existingKey,
            failure = current.message,
        )
        UploadPhase.Idle -> UploadSlotSnapshot(existingKey = existingKey)
    }

    /**
     * Rebuilds the slot from a snapshot. A snapshot taken mid-upload carries only a failure
     * message, so it comes back as Failed, never as a running upload.
     */
    fun restore(snapshot: UploadSlotSnapshot) {
        existingKey = snapshot.existingKey
        phase = when {
            // The verified key is checked first, so a snapshot holding both a verified key and a
            // failure restores as Verified.
            snapshot.verifiedKey != null ->
                UploadPhase.Verified(snapshot.verifiedKey, snapshot.verifiedSize)
            snapshot.failure != null -> UploadPhase.Failed(snapshot.failure)
            else -> UploadPhase.Idle
        }
    }
}
