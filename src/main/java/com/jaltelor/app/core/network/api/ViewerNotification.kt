/*
 * Serializable notification record; readAt defaults to null when absent, and timestamps stay
 * unparsed strings.
 */
package com.jaltelor.app.core.network.api

import kotlinx.serialization.Serializable

@Serializable
data class ViewerNotification(
    val id: String,
    val title: String,
    val body: String,
    val readAt: String? = null,
    val createdAt: String,
)
