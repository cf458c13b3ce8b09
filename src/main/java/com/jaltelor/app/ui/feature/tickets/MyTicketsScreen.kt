/*
 * Shows the user's tickets in three sections (ready to watch, upcoming premieres, and used or
 * expired) under a heading and a link to premieres. TicketsScreen keeps entitlements, premieres,
 * an error text, a refreshing flag and a clock in state holders. A launched refresh fills the
 * holders, and a one-second tick moves rows between sections as premieres start or tickets run
 * out. Rows are grouped by TicketRowData.section and keyed by title id. The file-wide suppression
 * covers the generic casts of the key and content-type wrappers.
 */
@file:Suppress("UNCHECKED_CAST")

package com.jaltelor.app.ui.feature.tickets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.Entitlement
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay


/**
 * Top-level, so one instance serves every section; it throws ClassCastException if handed anything
 * but a TicketRowData.
 */
private val rowKey: (Any?) -> Any = { (it as TicketRowData).titleId }

@Composable
fun TicketsScreen(nav: NavController) {
    val c = LocalAppContainer.current
    val entitlements = remember { mutableStateOf<List<Entitlement>>(emptyList()) }
    val premieres = remember { mutableStateOf<Map<String, TitleDetail>>(emptyMap()) }
    val error = remember { mutableStateOf("") }
    val refreshing = remember { mutableStateOf(true) }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) { refreshTickets(refreshing, c, entitlements, premieres, error) }
    LaunchedEffect(Unit) {
        // The loop never ends on its own; it stops only when the effect is cancelled as the screen
        // leaves composition.
        while (true) { delay(1000); now.longValue = System.currentTimeMillis() }
    }
    // The rows read the clock for their countdowns; the lists change only when a row changes section.
    val sections by remember {
        derivedStateOf {
            entitlements.value.map { TicketRowData(it, premieres.value[it.titleId]) }.groupBy { it.section(now.longValue) }
        }
    }
    // Map keys are the numbers section returns. An active ticket with no expiry and a premiere 60
    // s away is 1 (upcoming); 60 ticks later it is 0 (ready). A missing section gives an empty
    // list.
    val ready = sections[0].orEmpty()
    val upcoming = sections[1].orEmpty()
    val past = sections[2].orEmpty()

    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item(content = TicketsScreenLambdas.heading)
            item { GlassButton("Premieres", { nav.navigate(Routes.PREMIERES) }) }
            if (error.value.isNotEmpty()) item { ErrorBanner(error.value) }
            // The spinner shows only while a refresh runs and nothing has loaded yet. With
            // refreshing over, an empty list and no error, the empty message shows instead; with
            // an error, only the banner does.
            if (refreshing.value && entitlements.value.isEmpty()) item(content = TicketsScreenLambdas.loadingSpinner)
            else if (entitlements.value.isEmpty() && error.value.isEmpty()) item(content = TicketsScreenLambdas.emptyTickets)
            if (ready.isNotEmpty()) {
                item(content = TicketsScreenLambdas.readyHeader)
                items(ready.size, ReadyTicketKey(rowKey, ready) as (Int) -> Any, ReadyTicketContentType(ReadyTicketNoContentType as (Any?) -> Any, ready)) {
                    TicketItemOpenSeriesOrWatch(ready, nav, now)(this, it, currentComposer, 0)
                }
            }
            if (upcoming.isNotEmpty()) {
                item(content = TicketsScreenLambdas.upcomingHeader)
                items(upcoming.size, UpcomingTicketKey(rowKey, upcoming) as (Int) -> Any, UpcomingTicketContentType(UpcomingTicketNoContentType as (Any?) -> Any, upcoming)) {
                    TicketItemOpenTitle(upcoming, nav, now)(this, it, currentComposer, 0)
                }
            }
            if (past.isNotEmpty()) {
                item(content = TicketsScreenLambdas.pastHeader)
                items(past.size, PastTicketKey(rowKey, past) as (Int) -> Any, PastTicketContentType(PastTicketNoContentType as (Any?) -> Any, past)) {
                    TicketItemOpenTitleAgain(past, nav, now)(this, it, currentComposer, 0)
                }
            }
        }
    }
}

/** The tickets and the premieres they may belong to; on failure the lists stay and [error] says why. */
internal suspend fun loadTickets(
    container: AppContainer,
    entitlements: MutableState<List<Entitlement>>,
    premieres: MutableState<Map<String, TitleDetail>>,
    error: MutableState<String>,
) {
    try {
        // Both land together, so a premiere's ticket never shows as ready to watch meanwhile.
        val loaded = loadEntitlements(container)
        // premieres is set before entitlements, so when the new entitlements arrive their rows
        // already find their premiere start times.
        premieres.value = loadPremieres(container).associateBy { it.id }
        entitlements.value = loaded
        error.value = ""
    } catch (e: CancellationException) {
        // Rethrown so a cancelled refresh ends the coroutine instead of showing as a load error.
        throw e
    } catch (e: Exception) {
        error.value = (e as? ApiException)?.userMessage ?: "Couldn't load your tickets. Check your connection."
    }
}

/**
 * Centred placeholder with 48 dp above and below, shown by the emptyTickets item when there are no
 * tickets and no error.
 */
@Composable
internal fun EmptyTickets() {
    Column(Modifier.fillMaxWidth().padding(vertical = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("No tickets yet", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text("Titles you unlock show up here.", color = CtColors.textSecondary, fontSize = 14.sp)
    }
}

/**
 * The 12 dp of top padding separates each section from the rows of the one above it.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(text, Modifier.padding(top = 12.dp), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
