/*
 * Serializable chat request with one body string, required when decoding because it lacks a
 * default.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendChatRequest(val body: String)
