/*
 * Fetches a title's trailer URL on demand into caller-held state, or shows a short toast on
 * failure, then clears the loading flag after either outcome.
 */
package com.jaltelor.app.ui.feature.title

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.TitleDetail

// Trailer URL is fetched on demand; on failure a short toast is shown instead.
internal suspend fun AppContainer.loadTrailer(
    detail: TitleDetail,
    context: Context,
    trailerUrl: MutableState<String?>,
    isLoadingTrailer: MutableState<Boolean>,
) {
    try {
        trailerUrl.value = catalogueApi.trailer(detail.id).url
    } catch (_: Exception) {
        // Any exception from the fetch lands here and leaves trailerUrl at its previous value.
        Toast.makeText(
            context,
            "Couldn't load the trailer. Try again.",
            Toast.LENGTH_SHORT,
        ).show()
    }
    isLoadingTrailer.value = false
}
