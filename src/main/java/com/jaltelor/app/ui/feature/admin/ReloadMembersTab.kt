/*
 * Reloads the members list by calling loadMemberPage with the same state holders, including the
 * query, and false as its last argument.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminUser

/**
 * A suspend function, so it must be called from a coroutine; it returns whatever loadMemberPage
 * returns.
 */
internal suspend fun reloadMembersTab(
    container: AppContainer,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    error: MutableState<String>,
    query: MutableState<String>,
    users: MutableState<List<AdminUser>>,
    total: MutableState<Int>,
) = loadMemberPage(container, loading, loadingMore, error, query, users, total, false)
