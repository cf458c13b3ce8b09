/*
 * Reloads the activity list by calling loadActivityPage with the same state holders and false as
 * its last argument.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AuditEntry

/**
 * A suspend function, so it must be called from a coroutine; it returns whatever loadActivityPage
 * returns.
 */
internal suspend fun reloadActivityTab(
    container: AppContainer,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    error: MutableState<String>,
    entries: MutableState<List<AuditEntry>>,
    total: MutableState<Int>,
) = loadActivityPage(container, loading, loadingMore, error, entries, total, false)
