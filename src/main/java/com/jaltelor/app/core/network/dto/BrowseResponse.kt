/*
 * Serializable pair of an optional hero TitleDetail and a BrowseRow list, defaulting to null and
 * empty when absent.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BrowseResponse(
    val hero: TitleDetail? = null,
    val rows: List<BrowseRow> = emptyList(),
)
