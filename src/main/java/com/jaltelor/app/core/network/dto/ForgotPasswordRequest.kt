/*
 * Serializable value holding one email string, encoded and decoded through kotlinx.serialization.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(val email: String)
