package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * One titled row of posters on the home screen; a row without items decodes as empty.
 */
@Serializable
data class BrowseRow(
    val slug: String = "",
    val title: String = "",
    val items: List<TitleSummary> = emptyList(),
)
