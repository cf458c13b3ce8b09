/*
 * Builds the admin console: a header with a back button, a row of four tabs, and under it the
 * content of the selected tab only. Each tab keeps its own loading, error, list and total in
 * remembered MutableState. Switching tabs therefore drops the old tab's state and cancels its
 * effects, and coming back starts a fresh load. The Members, Sales and Activity tabs page through
 * server lists with the shared loaders. They end their list with a spinner item whose effect
 * fetches the next page when that item is composed. Member actions go through a confirmation
 * dialog before runMemberAction sends them.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.dto.AdminPurchase
import com.jaltelor.app.core.network.dto.AdminStats
import com.jaltelor.app.core.network.dto.AdminTitle
import com.jaltelor.app.core.network.dto.AdminUser
import com.jaltelor.app.core.network.dto.AuditEntry
import com.jaltelor.app.core.network.dto.MemberActionRequest
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.jaltelor.app.ui.components.money

// The lazy lists' key helpers return Any? while items() wants a non-null key; every key here is an id.
@Suppress("UNCHECKED_CAST")
private fun keyOf(key: (Int) -> Any?) = key as (Int) -> Any

@Composable
fun AdminScreen(nav: NavController) {
    // Saveable, so coming back from the editor shows the same tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize().background(CtColors.bgBase).padding(horizontal = 16.dp)) {
        Row(Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            GlassBackButton { nav.popBackStack() }
            Spacer(Modifier.width(12.dp))
            Text("Admin console", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // The index of each label is the number that the when below dispatches on, so this order
        // has to match it.
        TabRow(selectedTabIndex = tab, containerColor = CtColors.bgBase, contentColor = Color.White) {
            listOf("Movies", "Members", "Sales", "Activity").forEachIndexed { i, label ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(label) })
            }
        }
        // Only the selected tab is in composition, and the else branch is the one that takes index
        // 3, the Activity tab.
        when (tab) {
            0 -> MoviesTab(nav)
            1 -> MembersTab()
            2 -> SalesTab()
            else -> ActivityTab()
        }
    }
}

/**
 * Shows five figures from one stats response, spread evenly across a glass row; revenue is
 * formatted by money with the response's currency.
 */
@Composable
private fun StatsCard(s: AdminStats) {
    Row(Modifier.fillMaxWidth().liquidGlass(14.dp).padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        listOf(
            "Titles" to "${s.totalMovies}", "Published" to "${s.publishedMovies}", "Accounts" to "${s.totalMembers}",
            "Tickets" to "${s.ticketsSold}", "Revenue" to money(s.revenueMinor, s.currency),
        ).forEach { (label, value) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(value, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text(label, color = CtColors.textSecondary, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun MoviesTab(nav: NavController) {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    val stats = remember { mutableStateOf<AdminStats?>(null) }
    val movies = remember { mutableStateOf<List<AdminTitle>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Runs on every visit, so the list is fresh after the editor closes.
    LaunchedEffect(Unit) {
        // Stats load before the movies, one after the other, so if the stats call throws, the
        // movie list is never fetched and only the error shows.
        try {
            stats.value = moviesTabLoadStats(container)
            movies.value = moviesTabLoadMovies(container)
        } catch (e: CancellationException) {
            // Cancellation, for example from leaving the tab, is rethrown so the coroutine ends
            // rather than showing an error.
            throw e
        } catch (e: Exception) {
            error.value = e.adminFriendlyMessage()
        }
        // Cleared after success and failure alike, so the spinner never stays up; after a failure
        // the empty note shows under the error banner.
        loading.value = false
    }
    // Read once, so the count and row content in this composition all come from the same list.
    val list = movies.value
    // The row content gets the scope, container, list state and error state, so actions taken from
    // a row can change the shared list and report failures.
    val content = MoviesTabItemContent(list, nav, scope, container, movies, error)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(vertical = 12.dp)) {
        stats.value?.let { s -> item { StatsCard(s) } }
        // Passes null to the editor route rather than a title id.
        item { PrimaryButton("New movie", { nav.navigate(Routes.adminMovie(null)) }) }
        error.value?.let { e -> item { ErrorBanner(e) } }
        when {
            loading.value -> item(content = moviesLoadingSpinner)
            list.isEmpty() -> item(content = noMoviesNote)
            else -> items(
                list.size,
                key = keyOf(MoviesTabKey({ (it as AdminTitle).id }, list)),
                contentType = MoviesTabItemContentType(MoviesTabNullLambda, list),
            ) { content(this, it) }
        }
    }
}

@Composable
private fun MembersTab() {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val users = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val total = remember { mutableStateOf(0) }
    // Ids of members with an action in flight, and the last action error per member id; both are
    // keyed by id rather than by position in the list.
    val rowBusy = remember { mutableStateOf(setOf<String>()) }
    val rowErrors = remember { mutableStateOf(mapOf<String, String>()) }
    // The action waiting for confirmation; while it is non-null the dialog below is shown.
    val confirm = remember { mutableStateOf<MemberAction?>(null) }
    val selfId = container.sessionStore.userId
    // A new search starts again from the first page, once typing pauses.
    LaunchedEffect(query.value) {
        // An empty query, which includes the first run, loads at once. Otherwise a new keystroke
        // changes the key, which cancels this effect during its 300 ms wait and starts it again.
        // Typing "ann" quickly therefore ends in one fetch, for "ann".
        if (query.value.isNotEmpty()) delay(300)
        reloadMembersTab(container, loading, loadingMore, error, query, users, total)
    }
    Column {
        GlassField("Search members", query.value, { query.value = it }, placeholder = "Name or email", modifier = Modifier.padding(top = 12.dp))
        val list = users.value
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(vertical = 12.dp)) {
            if (error.value.isNotEmpty()) item { ErrorBanner(error.value) }
            when {
                loading.value -> item(content = membersLoadingSpinner)
                list.isEmpty() -> item(content = noMembersNote)
                else -> {
                    items(
                        list.size,
                        key = keyOf(MembersTabKey({ (it as AdminUser).id }, list)),
                        contentType = MembersTabContentType(MembersTabNullLambda, list),
                    ) { MembersTabItem(it, list, selfId, rowBusy, rowErrors, confirm) }
                    // Shown only while fewer members are loaded than the server's total, for
                    // example 20 of 45. The effect is keyed on the size, so it fetches again after
                    // each appended page while the item stays composed. With an unchanged size it
                    // runs again only when the item is composed anew.
                    if (list.size < total.value) item {
                        // Reaching the end of the list fetches the next page.
                        LaunchedEffect(list.size) { loadMemberPage(container, loading, loadingMore, error, query, users, total, true) }
                        CenteredSpinner()
                    }
                }
            }
        }
    }
    confirm.value?.let { action ->
        AlertDialog(
            onDismissRequest = { confirm.value = null },
            confirmButton = {
                TextButton({
                    // The dialog is closed before the launch, so it is gone while the request
                    // runs; the let has already captured the action.
                    confirm.value = null
                    // Runs in the tab's composition scope, so leaving the tab cancels it.
                    scope.launch { runMemberAction(container, action, users, rowBusy, rowErrors) }
                }) { Text("Confirm", color = CtColors.indigoLight) }
            },
            dismissButton = { TextButton({ confirm.value = null }, content = cancelButtonLabel) },
            title = { Text(action.label, color = Color.White) },
            text = { Text(action.message, color = CtColors.textSecondary) },
            containerColor = CtColors.bgElevated,
        )
    }
}

/** Sends a confirmed action; the row shows it busy, then the member as updated or the error. */
private suspend fun runMemberAction(
    container: AppContainer,
    action: MemberAction,
    users: MutableState<List<AdminUser>>,
    rowBusy: MutableState<Set<String>>,
    rowErrors: MutableState<Map<String, String>>,
) {
    val id = action.user.id
    // Marks the row busy and clears that member's earlier error before the call.
    rowBusy.value += id
    rowErrors.value -= id
    try {
        val updated = container.adminApi.userAction(id, MemberActionRequest(action.kind.name))
        // Only the member with the same id is replaced; if a new search has since dropped that
        // member, the list is left unchanged.
        users.value = users.value.map { if (it.id == id) updated else it }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        rowErrors.value += id to e.adminFriendlyMessage()
    } finally {
        // In finally, so the busy mark is lifted after success, failure and cancellation alike.
        rowBusy.value -= id
    }
}

@Composable
private fun SalesTab() {
    val container = LocalAppContainer.current
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    val statusFilter = remember { mutableStateOf("") }
    val items = remember { mutableStateOf<List<AdminPurchase>>(emptyList()) }
    val total = remember { mutableStateOf(0) }
    // Not saveable: it is false again each time the tab is entered, so every visit begins with the
    // initial load.
    val started = remember { mutableStateOf(false) }
    // The first run is the initial load; later runs follow a new search or filter, once typing pauses.
    LaunchedEffect(query.value, statusFilter.value) {
        // The effect's first run takes the initial-load path with no wait; every later run follows
        // a change to the search or the filter.
        if (!started.value) {
            started.value = true
            salesTabInitialLoad(container, loading, loadingMore, error, query, statusFilter, items, total)
        } else {
            // A change during this wait cancels the run, so only the last query and filter are
            // fetched; reset makes the fetch start again from offset 0.
            delay(300)
            salesTabLoad(container, loading, loadingMore, error, query, statusFilter, items, total, reset = true)
        }
    }
    Column {
        GlassField("Search sales", query.value, { query.value = it }, placeholder = "Reference, email or title", modifier = Modifier.padding(top = 12.dp))
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The empty value belongs to the All chip, and salesTabLoad sends a blank filter as
            // null.
            listOf("" to "All", "paid" to "Paid", "pending" to "Pending", "failed" to "Failed").forEach { (value, label) ->
                FilterChip(selected = statusFilter.value == value, onClick = { statusFilter.value = value }, label = { Text(label) })
            }
        }
        val list = items.value
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(vertical = 12.dp)) {
            error.value?.let { e -> item { ErrorBanner(e) } }
            when {
                loading.value -> item(content = salesLoadingSpinner)
                list.isEmpty() -> item(content = noSalesNote)
                else -> {
                    items(
                        list.size,
                        key = SalesTabItemKey({ it.reference }, list),
                        contentType = SalesTabItemContentType(SalesTabNoContentType, list),
                    ) { SalesTabItemContent(list)(this, it) }
                    // Paged like the members list, but with reset = false, so the page is fetched
                    // at the current size and appended.
                    if (list.size < total.value) item {
                        LaunchedEffect(list.size) {
                            salesTabLoad(container, loading, loadingMore, error, query, statusFilter, items, total, reset = false)
                        }
                        CenteredSpinner()
                    }
                }
            }
        }
    }
}

@Composable
private fun ActivityTab() {
    val container = LocalAppContainer.current
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val entries = remember { mutableStateOf<List<AuditEntry>>(emptyList()) }
    val total = remember { mutableStateOf(0) }
    // A set of entry ids held at tab level and passed to every row.
    val expanded = remember { mutableStateOf(setOf<String>()) }
    // Loads once per visit to the tab, with no search to react to.
    LaunchedEffect(Unit) { reloadActivityTab(container, loading, loadingMore, error, entries, total) }
    val list = entries.value
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(vertical = 12.dp)) {
        if (error.value.isNotEmpty()) item { ErrorBanner(error.value) }
        when {
            loading.value -> item(content = activityLoadingSpinner)
            list.isEmpty() -> item(content = noActivityNote)
            else -> {
                items(
                    list.size,
                    key = keyOf(ActivityTabKey({ (it as AuditEntry).id }, list)),
                    contentType = ActivityTabContentType(ActivityTabNullLambda, list),
                ) { ActivityTabItem(it, list, expanded) }
                if (list.size < total.value) item {
                    // The true argument fetches the next page into loadingMore, so the rows stay
                    // visible and the new page is appended.
                    LaunchedEffect(list.size) { loadActivityPage(container, loading, loadingMore, error, entries, total, true) }
                    CenteredSpinner()
                }
            }
        }
    }
}
