/*
 * Serializable holder of a status string whose default lets decoding succeed when the field is
 * absent.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(val status: String = "")
