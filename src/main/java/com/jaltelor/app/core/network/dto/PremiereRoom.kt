package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A premiere's room; the chat is fetched separately. A missing status reads as upcoming, so
 * playback is never offered by mistake.
 */
@Serializable
data class PremiereRoom(
    val title: TitleDetail? = null,
    val status: String = "upcoming",
    val hasTicket: Boolean = false,
) {
    /**
     * Exact lowercase match, like TitleClassification.isSeries.
     */
    val isLive: Boolean get() = status == "live"
}
