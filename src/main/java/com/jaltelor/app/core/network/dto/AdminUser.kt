package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One member as the admin console sees it; role, status and emailVerified decide which actions
 * a row offers.
 */
@Serializable
data class AdminUser(
    val id: String = "",
    val email: String = "",
    val name: String = "",
    val role: String = "viewer",
    val status: String = "active",
    val emailVerified: Boolean = false,
) {
    /** Case-insensitive, as in CurrentUser. */
    val isAdmin: Boolean get() = role.equals("admin", ignoreCase = true)

    val isSuspended: Boolean get() = status.equals("suspended", ignoreCase = true)
}
