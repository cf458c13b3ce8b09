/*
 * Body for registering a device, where platform stays ANDROID unless the caller sets another
 * value.
 */
package com.jaltelor.app.core.network.api

import kotlinx.serialization.Serializable

@Serializable
data class PushDevice(
    val token: String,
    val platform: String = "ANDROID",
)
