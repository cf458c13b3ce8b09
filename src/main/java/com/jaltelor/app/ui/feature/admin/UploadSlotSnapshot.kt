package com.jaltelor.app.ui.feature.admin

import kotlinx.serialization.Serializable

// Saved state of one upload slot in the editor draft.
@Serializable
data class UploadSlotSnapshot(
    val existingKey: String? = null,
    val verifiedKey: String? = null,
    val verifiedSize: Long = 0,
    val failure: String? = null,
)
