/*
 * Fetches the browse catalogue by calling browse on the container's catalogue API.
 */
package com.jaltelor.app.ui.feature.home

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.BrowseResponse

suspend fun fetchBrowse(container: AppContainer): BrowseResponse =
    container.catalogueApi.browse()
