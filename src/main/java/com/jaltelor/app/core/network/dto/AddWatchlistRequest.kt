/*
 * Serializable request body carrying a single titleId string, encoded under the key titleId by
 * default.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddWatchlistRequest(val titleId: String)
