/*
 * Forwards enabled unchanged to the container's session store, suspending until that call returns.
 */
package com.jaltelor.app.ui.feature.settings

import com.jaltelor.app.core.di.AppContainer

internal suspend fun setBiometricLockEnabled(container: AppContainer, enabled: Boolean) {
    container.sessionStore.setBiometricLockEnabled(enabled)
}
