package com.jaltelor.app.ui.feature.title

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Scrolls the CTA into view and flashes it: the flag is raised, `bringIntoView` scrolls the
// nearest scrollable parent, and the flag is cleared again after 1.5s.
// A suspend function because `bringIntoView` suspends; callers run it in their own coroutine.
internal suspend fun flashCta(
    ctaBring: BringIntoViewRequester,
    ctaFlash: MutableState<Boolean>,
) {
    ctaFlash.value = true
    // The flag is raised before scrolling, so the flash is on while the CTA moves into view.
    ctaBring.bringIntoView()
    // The 1.5 s pause starts only after bringIntoView returns.
    delay(1500L)
    ctaFlash.value = false
}
