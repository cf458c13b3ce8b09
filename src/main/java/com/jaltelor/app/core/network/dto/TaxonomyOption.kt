package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A fixed choice such as a format, audience or access type: value is stored, label is shown.
 */
@Serializable
data class TaxonomyOption(
    val value: String = "",
    val label: String = "",
)
