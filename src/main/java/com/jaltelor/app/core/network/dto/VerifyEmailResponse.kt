/*
 * Serializable reply whose verified flag decodes as false when the field is absent.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailResponse(val verified: Boolean = false)
