/*
 * Compose effect disposal that resets the activity's requested orientation to unspecified; with a
 * null activity it does nothing.
 */
package com.jaltelor.app.ui.feature.watch

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

class OrientationLockEffect(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
