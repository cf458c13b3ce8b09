package com.jaltelor.app.ui.feature.tickets

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.Entitlement

/** Current user's entitlements; failures propagate to the caller. */
suspend fun loadEntitlements(container: AppContainer): List<Entitlement> =
    container.commerceApi.entitlements()
