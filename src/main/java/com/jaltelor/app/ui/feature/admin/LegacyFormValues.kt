/*
 * Pairs free-form genres text with a chosen set of categories.
 */
package com.jaltelor.app.ui.feature.admin

data class LegacyFormValues(
    val genresText: String,
    val categories: Set<String>,
)
