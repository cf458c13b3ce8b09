/*
 * Wraps loadTickets with the refreshing flag, setting it true before the load and false after. The
 * other state holders pass through unchanged for loadTickets to fill.
 */
package com.jaltelor.app.ui.feature.tickets

import androidx.compose.runtime.MutableState

import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.Entitlement
import com.jaltelor.app.core.network.dto.TitleDetail

internal suspend fun refreshTickets(
    refreshing: MutableState<Boolean>,
    container: AppContainer,
    entitlements: MutableState<List<Entitlement>>,
    premieres: MutableState<Map<String, TitleDetail>>,
    error: MutableState<String>,
) {
    refreshing.value = true
    // Suspends until loadTickets returns, so the flag stays true for the whole load.
    loadTickets(container, entitlements, premieres, error)
    refreshing.value = false
}
