/*
 * Runs the first sales load by calling salesTabLoad with reset set to false. It passes every state
 * holder through unchanged, so the screen and salesTabLoad share the same state objects.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminPurchase

internal suspend fun salesTabInitialLoad(
    container: AppContainer,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    error: MutableState<String?>,
    query: MutableState<String>,
    statusFilter: MutableState<String>,
    items: MutableState<List<AdminPurchase>>,
    total: MutableState<Int>,
) {
    salesTabLoad(container, loading, loadingMore, error, query, statusFilter, items, total, reset = false)
}
