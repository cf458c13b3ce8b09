/*
 * Serializable reply with an enabled flag, key, upload URL and headers; any field missing from the
 * input decodes to false or empty.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PresignResponse(
    val enabled: Boolean = false,
    val key: String = "",
    val uploadUrl: String = "",
    val headers: Map<String, String> = emptyMap(),
)
