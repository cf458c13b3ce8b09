package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * titleId is what membership checks compare; title may be absent if the title was unpublished.
 */
@Serializable
data class WatchlistItem(
    val titleId: String = "",
    val title: TitleSummary? = null,
)
