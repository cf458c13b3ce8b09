/*
 * Compose effect disposal that passes the brightness captured at creation back to setBrightness
 * for the activity.
 */
package com.jaltelor.app.ui.feature.watch

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class BrightnessRestoreEffect(
    private val originalBrightness: Float,
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        setBrightness(activity, originalBrightness)
    }
}
