package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * code is the stored language code, e.g. "en"; name is only for display.
 */
@Serializable
data class TaxonomyLanguage(
    val code: String = "",
    val name: String = "",
)
