/*
 * Serializable holder of a user list plus a total count; nothing ties the total to the list size.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, missing keys become zero and an empty list.
 */
@Serializable
data class AdminUsersResponse(
    val total: Int = 0,
    val users: List<AdminUser> = emptyList(),
)
