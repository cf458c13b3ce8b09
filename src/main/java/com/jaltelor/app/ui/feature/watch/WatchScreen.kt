/*
 * Loads a viewing session for a title or episode, then either plays it or explains why the server
 * refused. loadWatch writes a WatchState into state held by WatchScreen. The reloadKey counter is
 * a key of the load effect, so a retry, a free ticket or a player error's "Try again" all rerun
 * the load. MoviePlayer owns one ExoPlayer for as long as it stays in composition. It reports
 * progress every ten seconds and once more on release, and it ties screen-on, landscape
 * orientation and brightness to its own presence through disposable effects. A refreshed stream
 * writes a new Playing into the same state, so the player keeps running instead of dropping back
 * to Loading.
 */
package com.jaltelor.app.ui.feature.watch

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.PlaybackSession
import com.jaltelor.app.core.player.forMoviePlayback
import com.jaltelor.app.core.player.loadPlaybackStartup
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * All screen-level state lives here rather than inside a branch, so it lasts while the shown state
 * changes between Loading, Playing and the message states.
 */
@Composable
fun WatchScreen(nav: NavController, titleId: String, episodeId: String?) {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    val state = remember { mutableStateOf<WatchState>(WatchState.Loading) }
    // Each increment changes the LaunchedEffect key, so Compose cancels any load in flight and
    // calls loadWatch again; for example 0 becomes 1 after a free title's ticket is taken.
    val reloadKey = remember { mutableIntStateOf(0) }
    // Remembered at screen level so that the spinner flag and any purchase error stay put while a
    // reload passes through Loading.
    val purchasing = remember { mutableStateOf(false) }
    val purchaseError = remember { mutableStateOf<String?>(null) }
    // loadWatch sets Loading first, so every reload shows the spinner until the new state arrives.
    LaunchedEffect(titleId, episodeId, reloadKey.intValue) { loadWatch(container, titleId, episodeId, state) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when (val s = state.value) {
            WatchState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = CtColors.brand)
            is WatchState.Playing -> MoviePlayer(nav, container, titleId, episodeId, s, state) { reloadKey.intValue++ }
            is WatchState.NotAvailable -> WatchMessage(videoUnavailableContent())
            is WatchState.AccessDenied -> WatchMessage {
                Heading("No ticket")
                Text(s.message, color = CtColors.textSecondary)
                // Whatever error the last purchase attempt left is shown above the button until it
                // is cleared.
                purchaseError.value?.let { ErrorBanner(it) }
                PrimaryButton("Buy again", BuyAgainAction(scope, purchasing, purchaseError, container, titleId, nav, reloadKey),
                    loading = purchasing.value)
            }
            is WatchState.PremiereLocked -> WatchMessage {
                Heading("Not showing yet")
                // The ISO instant is shown in the device's time zone as weekday, day, short month
                // and 24-hour time; a null time falls back to the generic line.
                Text(s.startAtIso?.let { "Opens " + DateTimeFormatter.ofPattern("EEE d MMM, HH:mm").format(Instant.parse(it).atZone(ZoneId.systemDefault())) }
                    ?: "Check back when it premieres.", color = CtColors.textSecondary)
            }
            is WatchState.EpisodeWatched -> WatchMessage {
                Heading("Already watched")
                Text(s.message, color = CtColors.textSecondary)
            }
            is WatchState.Failed -> WatchMessage {
                ErrorBanner(s.message)
                // Bumping reloadKey reruns loadWatch with the same title and episode.
                GlassButton("Try again", { reloadKey.intValue++ })
            }
        }
        // Drawn after the message so it sits on top of it; the player draws its own back button in
        // its top row instead.
        if (state.value !is WatchState.Playing) Box(Modifier.padding(16.dp)) { GlassBackButton { nav.popBackStack() } }
    }
}

@Composable
private fun Heading(text: String) = Text(text, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)

/**
 * Fills the screen and centres its children vertically, with 12 dp between them.
 */
@Composable
private fun WatchMessage(content: @Composable ColumnScope.() -> Unit) = Column(
    Modifier.fillMaxSize().padding(32.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally,
    content = content,
)

/** Opens a viewing session and maps the server's refusals to the states the screen explains. */
internal suspend fun loadWatch(container: AppContainer, titleId: String, episodeId: String?, state: MutableState<WatchState>) {
    // This is set before the request so that a reload shows the spinner; the try expression's
    // result then replaces it.
    state.value = WatchState.Loading
    state.value = try {
        val startup = loadPlaybackStartup(
            authorize = { startPlayback(titleId, episodeId, container) },
            resume = { resumeSeconds(titleId, episodeId, container) },
        )
        WatchState.Playing(startup.session, startup.resumeSeconds)
    } catch (e: ApiException) {
        // Each refusal status picks a state: 403 offers "Buy again", 409 shows the unavailable
        // message, 410 the already-watched text, and 423 looks up an opening time. Any other
        // status shows the server's message with a retry. For 423, an episode whose id matches
        // uses its own availableAt; when no episode matches, the title's premiereStartAt is used;
        // if the catalogue call fails, the time is null.
        when (e.status) {
            403 -> WatchState.AccessDenied(e.userMessage)
            409 -> WatchState.NotAvailable(e.userMessage)
            410 -> WatchState.EpisodeWatched(e.userMessage)
            // The refusal carries no date, so the opening time comes from the title.
            423 -> WatchState.PremiereLocked(runCatching { container.catalogueApi.title(titleId) }.getOrNull()
                ?.let { t -> t.episodes.firstOrNull { it.id == episodeId }?.availableAt ?: t.premiereStartAt })
            else -> WatchState.Failed(e.userMessage)
        }
    } catch (e: IOException) {
        // Only IOException maps to the offline message; any other exception type leaves this
        // function uncaught.
        WatchState.Failed("You appear to be offline. Check your connection and try again.")
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun MoviePlayer(
    nav: NavController,
    container: AppContainer,
    titleId: String,
    episodeId: String?,
    playing: WatchState.Playing,
    state: MutableState<WatchState>,
    onRetry: () -> Unit,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // A refreshed stream brings a new session, and progress must go to the newest one.
    val current by rememberUpdatedState(playing)
    // These flags and the counter are handed to PlaybackListener; isPlaying, isBuffering and
    // playerError drive the overlay below.
    val isPlaying = remember { mutableStateOf(false) }
    val hasStartedPlaying = remember { mutableStateOf(false) }
    val playerError = remember { mutableStateOf<String?>(null) }
    val isBuffering = remember { mutableStateOf(false) }
    val playWhenReady = remember { mutableStateOf(true) }
    val renderedFirstFrame = remember { mutableStateOf(false) }
    val refreshAttempts = remember { mutableIntStateOf(0) }
    // The viewer's own play/pause choice, which coming back to the app or unlocking respects.
    val playbackEnabled = remember { mutableStateOf(true) }
    // This goes false when the lifecycle pauses and true when it resumes, so Unlock starts
    // playback only while the app is in front.
    val foreground = remember { mutableStateOf(true) }
    // While this is true, the controls and the drag area are removed and resuming does not start
    // playback.
    val locked = remember { mutableStateOf(false) }
    // Read once, at first composition, so the value restored later is the window's brightness from
    // before any drag; -1 is used when there is no activity.
    val originalBrightness = remember { activity?.window?.attributes?.screenBrightness ?: -1f }
    val movieBrightness = remember { mutableStateOf(originalBrightness) }
    val levelLabel = remember { mutableStateOf<String?>(null) }
    // This is only a key for the fade effect below, so any change restarts its 1.2 s countdown.
    val levelRevision = remember { mutableIntStateOf(0) }
    // The once-a-second ticker refreshes this, and it feeds the clock text.
    var positionMs by remember { mutableLongStateOf(0L) }
    // The player is remembered without keys, so a new session from a stream refresh does not
    // rebuild it. The start position is in milliseconds, so a resume point of 95 s starts at 95000
    // ms; multiplying by 1000L makes the product a Long.
    val player = remember {
        ExoPlayer.Builder(context).forMoviePlayback()
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(container.mediaHttpClient)))
            .build().apply {
                setMediaItem(MediaItem.fromUri(playing.session.url), playing.resumeSeconds * 1000L)
                this.playWhenReady = true
                prepare()
            }
    }
    // refreshStreamUrl asks for a new session, stores it as Playing while keeping the current
    // resume point, and returns its URL. It returns null when the request throws, because
    // runCatching swallows the failure.
    val listener = remember {
        PlaybackListener(isPlaying, hasStartedPlaying, playerError, isBuffering, playWhenReady, renderedFirstFrame, player, scope,
            refreshAttempts,
            refreshStreamUrl = {
                runCatching { startPlayback(titleId, episodeId, container) }.getOrNull()
                    ?.also { state.value = WatchState.Playing(it, current.resumeSeconds) }?.url
            },
            currentPlaybackEnabled = playbackEnabled, foreground = foreground, locked = locked)
    }
    // Keyed on a player that never changes, so the listener is attached once. PlayerReleaseEffect
    // becomes the effect's dispose result and is given a callback that sends one last progress
    // report.
    DisposableEffect(player) {
        player.addListener(listener)
        PlayerReleaseEffect(player, { position, duration ->
            // The screen's scope ends with it, so the last report goes out on the app's.
            container.scope.launch { reportProgress(container, titleId, current, position, duration, episodeId) }
        }, listener, playing.session, hasStartedPlaying)
    }
    DisposableEffect(view) {
        view.keepScreenOn = true
        // KeepScreenOnEffect is the dispose result for the flag set just above.
        KeepScreenOnEffect(view)
    }
    DisposableEffect(activity) {
        // Sensor landscape lets the device turn to either landscape side; with no activity nothing
        // is requested.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        OrientationLockEffect(activity)
    }
    DisposableEffect(activity) { BrightnessRestoreEffect(originalBrightness, activity) }
    // Paused in the background; back in front it plays again only if the viewer had it playing.
    LifecycleResumeEffect(player) {
        foreground.value = true
        // Both checks are needed: a viewer who paused, or a locked screen, stays paused after
        // coming back.
        if (playbackEnabled.value && !locked.value) player.play()
        onPauseOrDispose {
            foreground.value = false
            player.pause()
        }
    }
    // The loop counts seconds and runs until the player leaves composition. It reports on ticks
    // 10, 20, 30 and so on, and only while the player is playing. For example, positionMs 125400
    // is reported as 125 s.
    LaunchedEffect(player) {
        var tick = 0
        while (true) {
            delay(1000)
            positionMs = player.currentPosition
            // Progress every 10 s while the movie plays.
            if (++tick % 10 == 0 && player.isPlaying) {
                reportProgress(container, titleId, current, (positionMs / 1000).toInt(), player.currentDurationSeconds(current.session), episodeId)
            }
        }
    }
    // The level label fades 1.2 s after the last drag step.
    LaunchedEffect(levelRevision.intValue) {
        delay(1200)
        levelLabel.value = null
    }

    Box(Modifier.fillMaxSize()) {
        // The built-in controller is off because the overlay below draws its own controls.
        AndroidView({ PlayerView(it).apply { useController = false; this.player = player } }, Modifier.fillMaxSize())
        if (locked.value) {
            GlassButton("Unlock", {
                locked.value = false
                // Unlocking resumes only if the viewer had playback on and the app is in front.
                if (playbackEnabled.value && foreground.value) player.play()
            }, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp).width(160.dp))
        } else {
            // This transparent full-screen layer sits under the top row and the centre button, so
            // drags on empty space reach the brightness and volume handler.
            Box(Modifier.fillMaxSize().pointerInput(player, BrightnessVolumeDragHandler(activity, context, player, movieBrightness, levelLabel, levelRevision)))
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                GlassBackButton { nav.popBackStack() }
                // The episode name is dropped when it is null, leaving just the title.
                Text(listOfNotNull(playing.session.title, playing.session.episodeName).joinToString(" · "), color = Color.White,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                GlassButton("Lock", { locked.value = true }, modifier = Modifier.width(96.dp))
            }
            if (isBuffering.value) {
                CircularProgressIndicator(Modifier.align(Alignment.Center), color = CtColors.brand)
            } else {
                GlassButton(if (isPlaying.value) "Pause" else "Play", {
                    // This records the viewer's choice as the opposite of the current state, for
                    // resume and unlock to respect. A finished movie seeks back to 0 so that Play
                    // restarts it.
                    playbackEnabled.value = !isPlaying.value
                    if (isPlaying.value) player.pause() else {
                        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
                        player.play()
                    }
                }, modifier = Modifier.align(Alignment.Center).width(140.dp))
            }
            // The duration comes from the player, or from the session while the player does not
            // know it yet; for example 125 s shows as "2:05".
            Text("${clock(positionMs / 1000)} / ${clock(player.currentDurationSeconds(playing.session).toLong())}",
                color = Color.White, modifier = Modifier.align(Alignment.BottomStart).padding(16.dp))
        }
        levelLabel.value?.let {
            Text(it, color = Color.White, fontSize = 18.sp, modifier = Modifier.align(Alignment.TopCenter).padding(top = 72.dp))
        }
        // onRetry bumps reloadKey, and the state passes through Loading, so this MoviePlayer
        // leaves composition and its release effects run before a new player is built.
        playerError.value?.let {
            Column(Modifier.align(Alignment.Center).padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                ErrorBanner(it)
                GlassButton("Try again", onRetry)
            }
        }
    }
}

/**
 * Minutes are not wrapped into hours: 3725 s shows as "62:05".
 */
private fun clock(seconds: Long) = "%d:%02d".format(seconds / 60, seconds % 60)

/** A negative value hands the window back to the system brightness. */
internal fun setBrightness(activity: Activity?, value: Float) {
    // With no activity or no window, nothing changes.
    val window = activity?.window ?: return
    // The attributes are assigned back to the window because changing the returned object alone
    // does not apply anything.
    window.attributes = window.attributes.apply { screenBrightness = value }
}

/** The player's duration in whole seconds, or the session's while the player doesn't know it. */
internal fun ExoPlayer.currentDurationSeconds(session: PlaybackSession?): Int =
    if (duration == C.TIME_UNSET) session?.durationSeconds ?: 0 else (duration / 1000L).toInt()
