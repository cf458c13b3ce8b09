/*
 * Shows a notifications screen that loads the viewer's inbox and notification preferences, lets
 * the user switch email and phone alerts on or off, and lists inbox items. The composable keeps
 * all state in remembered Compose state and hands setter lambdas to two helpers, so the helpers
 * never hold Compose state themselves. refreshNotifications runs once on first composition and
 * again on each Refresh tap. saveNotifications launches in the screen's coroutine scope for each
 * switch change and writes back the preferences the server returns.
 */
package com.jaltelor.app.ui.feature.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.api.NotificationPreferences
import com.jaltelor.app.core.network.api.NotificationsApi
import com.jaltelor.app.core.network.api.ViewerNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(nav: NavController) {
    val api = LocalAppContainer.current.notificationsApi
    val scope = rememberCoroutineScope()
    var notifications by remember { mutableStateOf<List<ViewerNotification>>(emptyList()) }
    var preferences by remember { mutableStateOf<NotificationPreferences?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }

    // Keyed on Unit, so the first load runs once while the screen stays in composition, not on
    // every recomposition; loading starts true so the spinner shows before any result arrives.
    LaunchedEffect(Unit) {
        refreshNotifications(api, {
            notifications = it
        }, {
            preferences = it
        }, {
            error = it
        }, {
            loading = it
        })
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = { nav.popBackStack() }, content = NotificationsScreenLambdas.backLambda)
            Text("Notifications", style = MaterialTheme.typography.titleLarge)
            TextButton(onClick = {
                scope.launch {
                    // Set here because refreshNotifications only ever clears loading, in its
                    // finally block.
                    loading = true
                    refreshNotifications(api, { notifications = it }, { preferences = it }, { error = it }, { loading = it })
                }
            }, content = NotificationsScreenLambdas.refreshLambda)
        }
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
        }
        // The preference rows appear only once preferences have loaded; a failed refresh keeps
        // whatever values were shown before.
        preferences?.let { current ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("Email announcements")
                Switch(
                    checked = current.emailEnabled,
                    onCheckedChange = { enabled ->
                        saveNotifications(scope, api, { saving = it }, { preferences = it }, { error = it }, current.copy(emailEnabled = enabled))
                    },
                    enabled = !saving,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("Phone notifications")
                Switch(
                    checked = current.pushEnabled,
                    onCheckedChange = { enabled ->
                        saveNotifications(scope, api, { saving = it }, { preferences = it }, { error = it }, current.copy(pushEnabled = enabled))
                    },
                    enabled = !saving,
                )
            }
            Text(
                "Receipts and security emails remain enabled. Phone alerts also require device permission.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        when {
            // The spinner takes precedence, so the empty message shows only after loading ends
            // with an empty list; the list below is composed either way.
            loading -> CircularProgressIndicator()
            notifications.isEmpty() -> Text("No notifications yet", modifier = Modifier.padding(vertical = 24.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keying by id keeps each row's identity across refreshes; ids must be distinct within
            // the list, since LazyColumn requires unique keys.
            items(notifications, key = { it.id }) { notification ->
                Text("${notification.title}\n${notification.body}")
            }
        }
    }
}

// Loads the inbox and the preferences; the loading flag is cleared when done.
private suspend fun refreshNotifications(
    api: NotificationsApi,
    onNotifications: (List<ViewerNotification>) -> Unit,
    onPreferences: (NotificationPreferences) -> Unit,
    onError: (String?) -> Unit,
    onLoading: (Boolean) -> Unit,
) {
    // The inbox is fetched first, so if it throws, preferences are not requested and the earlier
    // values stay; the error is cleared only after both calls succeed.
    try {
        onNotifications(api.inbox())
        onPreferences(api.preferences())
        onError(null)
    } catch (e: Exception) {
        // The exception detail is discarded and the user sees a fixed message.
        onError("Could not load notifications. Tap Refresh to retry.")
    } finally {
        onLoading(false)
    }
}

/**
 * Returns at once after launching the save; because saving disables both switches, a second change
 * cannot start until this one finishes.
 */
private fun saveNotifications(
    scope: CoroutineScope,
    api: NotificationsApi,
    onSaving: (Boolean) -> Unit,
    onPreferences: (NotificationPreferences) -> Unit,
    onError: (String?) -> Unit,
    preferences: NotificationPreferences,
) {
    scope.launch {
        onSaving(true)
        try {
            onPreferences(api.save(preferences))
            onError(null)
        } catch (e: Exception) {
            onError("Could not save preferences.")
        } finally {
            // Runs on success and failure alike, so the switches are always re-enabled.
            onSaving(false)
        }
    }
}
