/*
 * Ends the current session by delegating to the container's session store, exposed as an extension
 * on the container for profile code.
 */
package com.jaltelor.app.ui.feature.profile

import com.jaltelor.app.core.di.AppContainer

internal suspend fun AppContainer.logoutFromProfile() {
    sessionStore.logout()
}
