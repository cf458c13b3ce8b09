/*
 * Models an upload's state as one of a closed set: idle, uploading with progress, verifying,
 * failed with a message, or verified.
 */
package com.jaltelor.app.ui.feature.admin

sealed interface UploadPhase {
    data object Idle : UploadPhase
    data class Uploading(val progress: Float) : UploadPhase
    data object Verifying : UploadPhase
    data class Failed(val message: String) : UploadPhase
    data class Verified(val key: String, val sizeBytes: Long) : UploadPhase
}
