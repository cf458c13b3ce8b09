/*
 * Compose effect disposal that clears keepScreenOn on the given view, so the screen can time out
 * again.
 */
package com.jaltelor.app.ui.feature.watch

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnEffect(
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
