/*
 * Renders one admin movie row per lazy-list index. Each row gets remembered handlers for opening
 * the movie and toggling its featured flag, and both handlers share the screen's movie list and
 * error state.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminTitle
import kotlinx.coroutines.CoroutineScope

/**
 * Builds each movie row and its open and featured-toggle actions from the list captured at
 * construction.
 */
class MoviesTabItemContent(
    private val items: List<AdminTitle>,
    private val nav: NavController,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val moviesState: MutableState<List<AdminTitle>>,
    private val errorState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within the list captured at construction, because items added later
        // are not seen here.
        val m = items[index]
        val onOpen = remember(nav, m) { MoviesTabOpenMovie(nav, m) }
        // The state holders are not remember keys, so a handler keeps the holders it was built
        // with until the scope, container or movie changes.
        val onFeaturedChange = remember(scope, container, m) {
            MoviesTabToggleFeatured(m, scope, container, moviesState, errorState)
        }
        AdminMovieRow(m = m, onClick = onOpen, onFeaturedChange = onFeaturedChange)
    }
}
