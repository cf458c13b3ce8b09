@file:Suppress("UNCHECKED_CAST")

package com.jaltelor.app.ui.feature.premieres

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.ChatMessage
import com.jaltelor.app.core.network.dto.PremiereRoom
import com.jaltelor.app.core.network.dto.SendChatRequest
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun failure(e: Exception, fallback: String) = (e as? ApiException)?.userMessage ?: fallback

internal suspend fun loadRoom(
    container: AppContainer,
    titleId: String,
    room: MutableState<PremiereRoom?>,
    roomError: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    loading.value = true
    try {
        room.value = container.premieresApi.room(titleId)
        roomError.value = null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        roomError.value = failure(e, "Couldn't open the room. Check your connection.")
    } finally {
        loading.value = false
    }
}

/**
 * Appends what came after the last message shown. Two fetches may overlap (a poll and one after a
 * send), so a message already shown is skipped; a failed poll just waits for the next.
 */
internal suspend fun fetchChat(container: AppContainer, titleId: String, messages: MutableState<List<ChatMessage>>) {
    val since = messages.value.lastOrNull()?.createdAt
    val newer = try {
        container.premieresApi.chat(titleId, since)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        return
    }
    messages.value += newer.filter { m -> messages.value.none { it.id == m.id } }
}

@Composable
fun PremiereRoomScreen(nav: NavController, titleId: String) {
    val c = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    val room = remember { mutableStateOf<PremiereRoom?>(null) }
    val roomError = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val messages = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    var draft by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var sendError by remember { mutableStateOf<String?>(null) }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val listState = rememberLazyListState()
    LaunchedEffect(titleId) { loadRoomOnLaunch(c, titleId, room, roomError, loading) }
    // Polls while the room is open; leaving the screen cancels it.
    LaunchedEffect(titleId) {
        while (true) { fetchChat(c, titleId, messages); delay(3000) }
    }
    LaunchedEffect(Unit) {
        while (true) { delay(1000); now.longValue = System.currentTimeMillis() }
    }
    LaunchedEffect(messages.value.size) { if (messages.value.isNotEmpty()) listState.animateScrollToItem(messages.value.size - 1) }

    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            val r = room.value
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                GlassBackButton { nav.popBackStack() }
                Text(r?.title?.title ?: "Premiere", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
            roomError.value?.let {
                ErrorBanner(it)
                GlassButton("Try again", { scope.launch { loadRoom(c, titleId, room, roomError, loading) } }, enabled = !loading.value)
            }
            if (r == null) {
                if (loading.value) Box(Modifier.fillMaxWidth().padding(48.dp), Alignment.Center) { CircularProgressIndicator(color = CtColors.brand) }
            } else {
                val start = r.title?.premiereStartAt?.let(::epochMs)
                Text(
                    if (r.isLive || start == null) "Live now" else countdownText(start, now.longValue),
                    color = CtColors.indigoLight, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
                when {
                    !r.hasTicket -> GlassButton("Get a ticket", { nav.navigate(Routes.title(titleId)) })
                    r.isLive -> GlassButton("Watch now", { nav.navigate(Routes.watch(titleId)) })
                    else -> Text("You have a ticket. The film starts here.", color = CtColors.textSecondary, fontSize = 13.sp)
                }
                val list = messages.value
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (list.isEmpty()) item { Text("No messages yet. Say hello!", color = CtColors.textSecondary, fontSize = 14.sp) }
                    items(list.size, RoomItemKey({ it.id }, list) as (Int) -> Any, RoomItemContentType(RoomItemNoContentType, list)) {
                        RoomItemContent(list)(this, it)
                    }
                }
                sendError?.let { ErrorBanner(it) }
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    GlassField("Message", draft, { draft = it }, modifier = Modifier.weight(1f))
                    GlassButton("Send", {
                        val text = draft.trim()
                        // Guarded here too: a blank message is never sent, whatever the button's state.
                        if (text.isNotEmpty() && !sending) {
                            sending = true
                            sendError = null
                            scope.launch {
                                try {
                                    c.premieresApi.sendChat(titleId, SendChatRequest(text))
                                    draft = ""
                                    // Fetched rather than appended, so the next `since` skips nobody else's message.
                                    fetchChat(c, titleId, messages)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                    sendError = failure(e, "Couldn't send. Try again.")
                                } finally {
                                    sending = false
                                }
                            }
                        }
                    }, enabled = draft.isNotBlank() && !sending, modifier = Modifier.weight(0.4f))
                }
            }
        }
    }
}

@Composable
internal fun ChatRow(message: ChatMessage) {
    Column(Modifier.fillMaxWidth().liquidGlass(12.dp).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(message.userName, color = CtColors.indigoLight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(message.body, color = Color.White, fontSize = 15.sp)
    }
}
