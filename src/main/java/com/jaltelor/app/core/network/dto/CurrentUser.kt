package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The signed-in account. Every field has a default, so a sparse payload still decodes.
 */
@Serializable
data class CurrentUser(
    val id: String = "",
    val email: String = "",
    val name: String = "",
    val role: String = "viewer",
) {
    /**
     * Case-insensitive, so "ADMIN" also counts; the default role "viewer" gives false.
     */
    val isAdmin: Boolean get() = role.equals("admin", ignoreCase = true)
}
