/*
 * Serializable request body that pairs a kind string with a content type.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PresignRequest(val kind: String, val contentType: String)
