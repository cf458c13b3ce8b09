/*
 * Suspends until the container's session store finishes its logout call.
 */
package com.jaltelor.app.ui.feature.settings

import com.jaltelor.app.core.di.AppContainer

internal suspend fun logoutSession(container: AppContainer) {
    container.sessionStore.logout()
}
