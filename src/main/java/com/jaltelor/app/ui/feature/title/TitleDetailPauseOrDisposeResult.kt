package com.jaltelor.app.ui.feature.title

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

import kotlinx.coroutines.Job

// Cancels the job when the screen pauses or is disposed.
class TitleDetailPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
    private val job: Job,
) : LifecyclePauseOrDisposeEffectResult {

    /**
     * Runs on pause and on disposal, so the job ends whenever the screen leaves the resumed state.
     */
    override fun runPauseOrOnDisposeEffect() {
        job.cancel()
    }
}
