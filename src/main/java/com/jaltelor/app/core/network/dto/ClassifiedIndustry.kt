/*
 * Serializable industry classification; source defaults to manual when absent from the input.
 */
package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClassifiedIndustry(
    val slug: String = "",
    val name: String = "",
    val source: String = "manual",
) {
    /**
     * Case-insensitive, so "AUTO" also counts as auto.
     */
    val isAuto: Boolean get() = source.equals("auto", ignoreCase = true)
}
