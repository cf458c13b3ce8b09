/*
 * Holds one movie and a NavController, and navigates to that movie's admin route when invoked.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.navigation.NavController
import com.jaltelor.app.core.network.dto.AdminTitle
import com.jaltelor.app.navigation.Routes

internal class MoviesTabOpenMovie(
    private val nav: NavController,
    private val movie: AdminTitle,
) : () -> Unit {
    /**
     * The movie is fixed when the object is built, so each call opens the same movie's route.
     */
    override fun invoke() { nav.navigate(Routes.adminMovie(movie.id)) }
}
