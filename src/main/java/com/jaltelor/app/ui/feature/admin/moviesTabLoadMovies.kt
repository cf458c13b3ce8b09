/*
 * Fetches the admin movie list from the container's admin API, suspending until the call returns.
 */
package com.jaltelor.app.ui.feature.admin

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminTitle

internal suspend fun moviesTabLoadMovies(container: AppContainer): List<AdminTitle> =
    container.adminApi.movies()
