/*
 * Holds cleaned genres and categories, where the defaults and fromServer both include
 * ALWAYS_CATEGORY.
 */
package com.jaltelor.app.ui.feature.admin

data class LegacyFields(
    val genres: List<String> = emptyList(),
    val categories: Set<String> = setOf(ALWAYS_CATEGORY),
) {
    companion object {
        /**
         * Trims each genre and drops blank ones; duplicate categories collapse into the set.
         */
        fun fromServer(genres: List<String>, categories: List<String>): LegacyFields =
            LegacyFields(
                genres = genres.mapNotNull { it.trim().takeIf(String::isNotEmpty) },
                categories = setOf(ALWAYS_CATEGORY) + categories,
            )
    }
}
