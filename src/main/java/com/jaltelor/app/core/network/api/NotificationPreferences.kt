/*
 * Holds the email and push settings, and each one defaults to enabled when it is missing from the
 * JSON.
 */
package com.jaltelor.app.core.network.api

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPreferences(
    val emailEnabled: Boolean = true,
    val pushEnabled: Boolean = true,
)
