package com.jaltelor.app.ui.feature.home

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import kotlinx.coroutines.Job

/**
 * The job is cancelled, not joined, so pausing does not wait for the load to stop.
 */
object HomeLifecycleJobCancel {
    // Cancels the load started on resume once the screen pauses or leaves composition.
    fun cancelOnPauseOrDispose(
        scope: LifecycleResumePauseEffectScope,
        job: Job,
    ): LifecyclePauseOrDisposeEffectResult =
        scope.onPauseOrDispose { job.cancel() }
}
