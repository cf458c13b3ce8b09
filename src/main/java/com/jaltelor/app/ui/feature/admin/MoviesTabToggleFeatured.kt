/*
 * Binds one movie and shared screen state to a Boolean callback that forwards each new featured
 * value to toggleFeatured.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminTitle
import kotlinx.coroutines.CoroutineScope

internal class MoviesTabToggleFeatured(
    private val movie: AdminTitle,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val movies: MutableState<List<AdminTitle>>,
    private val error: MutableState<String?>,
) : (Boolean) -> Unit {
    /**
     * Runs toggleFeatured as an extension on the held scope, passing the state, the bound movie
     * and the new value v.
     */
    override fun invoke(v: Boolean) { scope.toggleFeatured(container, movies, error, movie, v) }
}
