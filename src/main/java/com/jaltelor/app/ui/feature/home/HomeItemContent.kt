/*
 * Renders the browse row at index as a PosterRow whose title clicks navigate to that title's
 * route.
 */
package com.jaltelor.app.ui.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.jaltelor.app.core.network.dto.BrowseRow
import com.jaltelor.app.navigation.Routes

@Composable
fun HomeItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<BrowseRow>,
    nav: NavController,
): Unit {
        val row = items[index]
        // Keyed on nav, so recompositions reuse one callback until the controller changes.
        val onTitleClick = remember(nav) {
            { id: String -> nav.navigate(Routes.title(id)) }
        }
        PosterRow(row, onTitleClick)
}
