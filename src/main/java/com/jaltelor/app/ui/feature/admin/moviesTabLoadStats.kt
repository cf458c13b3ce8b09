/*
 * Fetches admin statistics from the container's admin API, suspending until the call returns.
 */
package com.jaltelor.app.ui.feature.admin

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminStats

internal suspend fun moviesTabLoadStats(container: AppContainer): AdminStats =
    container.adminApi.stats()
