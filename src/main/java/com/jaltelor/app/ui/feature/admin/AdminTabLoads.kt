/*
 * Loads admin data into Compose state for the admin tabs. The three page loaders share one path:
 * set the matching loading flag and clear the error. Then ask adminApi for a page at offset 0 or
 * at the current list size, replace or append the list, and store the server's total. Finally
 * clear the flag in a finally block. Cancellation is rethrown, and any other exception becomes the
 * error text. toggleFeatured instead changes the list before the server answers and puts the old
 * title back if the call fails.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.dto.AdminPurchase
import com.jaltelor.app.core.network.dto.AdminTitle
import com.jaltelor.app.core.network.dto.AdminUser
import com.jaltelor.app.core.network.dto.AuditEntry
import com.jaltelor.app.core.network.dto.FeaturedRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Flips the switch at once and keeps the server's answer; a failure puts it back. */
internal fun CoroutineScope.toggleFeatured(
    container: AppContainer,
    movies: MutableState<List<AdminTitle>>,
    error: MutableState<String?>,
    movie: AdminTitle,
    value: Boolean,
) {
    // Replaces the title that has the same id and leaves the rest; if that id is no longer in the
    // list, nothing changes.
    fun put(m: AdminTitle) { movies.value = movies.value.map { if (it.id == m.id) m else it } }
    // Shown at once; the function returns without waiting for the request it launches.
    put(movie.copy(featured = value))
    error.value = null
    launch {
        try {
            // The server's copy replaces the optimistic one, so any other field the server changed
            // shows too.
            put(container.adminApi.setFeatured(movie.id, FeaturedRequest(value)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // movie is the title as it was before the flip.
            put(movie)
            error.value = e.adminFriendlyMessage()
        }
    }
}

/** One page of members for the query: the next page when [more], else the first page again. */
internal suspend fun loadMemberPage(
    container: AppContainer,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    error: MutableState<String>,
    query: MutableState<String>,
    users: MutableState<List<AdminUser>>,
    total: MutableState<Int>,
    more: Boolean,
) {
    // A next page uses loadingMore, so the full-list spinner stays hidden and the loaded rows
    // remain.
    val flag = if (more) loadingMore else loading
    flag.value = true
    error.value = ""
    try {
        // A blank or spaces-only query is sent as null. With 20 members loaded, more asks for
        // offset 20 and the page is appended; otherwise offset 0 is fetched and replaces the list.
        val page = container.adminApi.users(query.value.trim().ifBlank { null }, offset = if (more) users.value.size else 0)
        users.value = if (more) users.value + page.users else page.users
        total.value = page.total
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.adminFriendlyMessage()
    } finally {
        flag.value = false
    }
}

/** A reset (new search or filter) starts from the first page; otherwise the next page is appended. */
internal suspend fun salesTabLoad(
    container: AppContainer,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    error: MutableState<String?>,
    query: MutableState<String>,
    statusFilter: MutableState<String>,
    items: MutableState<List<AdminPurchase>>,
    total: MutableState<Int>,
    reset: Boolean,
) {
    val offset = if (reset) 0 else items.value.size
    // Chosen by offset, not by reset, so a next-page call on an empty list also uses loading and
    // replaces the list.
    val flag = if (offset == 0) loading else loadingMore
    flag.value = true
    error.value = null
    try {
        // A blank search and the All filter's empty value are both sent as null.
        val page = container.adminApi.purchases(query.value.trim().ifBlank { null }, statusFilter.value.ifBlank { null }, offset)
        items.value = if (offset == 0) page.items else items.value + page.items
        total.value = page.total
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.adminFriendlyMessage()
    } finally {
        flag.value = false
    }
}

/** The audit log, newest first: the next page when [more], else the first page again. */
internal suspend fun loadActivityPage(
    container: AppContainer,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    error: MutableState<String>,
    entries: MutableState<List<AuditEntry>>,
    total: MutableState<Int>,
    more: Boolean,
) {
    val flag = if (more) loadingMore else loading
    flag.value = true
    error.value = ""
    try {
        // No search applies here; the offset follows the same rule as for members.
        val page = container.adminApi.audit(offset = if (more) entries.value.size else 0)
        entries.value = if (more) entries.value + page.items else page.items
        total.value = page.total
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.adminFriendlyMessage()
    } finally {
        flag.value = false
    }
}
