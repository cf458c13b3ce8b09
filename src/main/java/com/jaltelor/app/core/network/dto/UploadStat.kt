package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A missing object decodes as not existing with size 0, which the editor treats as a failed
 * upload.
 */
@Serializable
data class UploadStat(
    val exists: Boolean = false,
    val size: Long = 0,
)
