/*
 * Serializable value wrapping a single idToken string for kotlinx.serialization encoding.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GoogleNativeRequest(val idToken: String)
