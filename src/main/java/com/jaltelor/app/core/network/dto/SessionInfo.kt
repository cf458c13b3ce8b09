package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One signed-in device. current marks the session making the request, which the list shows but
 * should not offer to revoke.
 */
@Serializable
data class SessionInfo(
    val id: String = "",
    val device: String = "",
    val current: Boolean = false,
)
