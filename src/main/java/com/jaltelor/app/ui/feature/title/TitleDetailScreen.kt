/*
 * Shows one title's page: hero image, metadata, a ticket status chip, a block of watch or purchase
 * actions, a watchlist toggle, an optional trailer player and, for series, the episode list. Its
 * state lives in MutableState holders that the screen hands to suspend helpers, which write
 * results back into them. Loading runs once per titleId and again on every resume. Until detail
 * arrives, only a back button and either a spinner or the load error are shown.
 */
package com.jaltelor.app.ui.feature.title

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.media3.common.MediaItem
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.Episode
import com.jaltelor.app.core.network.dto.PlaybackStatus
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.core.player.PreparePlaybackEffect
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.components.SuccessBanner
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.components.rememberRemoteImage
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors
import java.time.Instant
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import com.jaltelor.app.ui.components.money

/**
 * Opts in to the experimental API behind bringIntoViewRequester on the action block.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TitleDetailScreen(nav: NavController, titleId: String) {
    val container = LocalAppContainer.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val detail = remember { mutableStateOf<TitleDetail?>(null) }
    val status = remember { mutableStateOf<PlaybackStatus?>(null) }
    val inWatchlist = remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val coinError = remember { mutableStateOf<String?>(null) }
    // Set on tap before the purchase starts; while it is true the coins button is disabled.
    val purchasingWithCoins = remember { mutableStateOf(false) }
    // One idempotency key per coin attempt: kept while it runs, replaced once it ends.
    var coinAttempt by remember { mutableIntStateOf(0) }
    // The click handler copies this value into a local before launching, so each purchase keeps
    // the key it started with. The key is not saved, so a recreated screen starts with a new one.
    val coinPurchaseKey = remember(coinAttempt) { UUID.randomUUID().toString() }
    val trailerUrl = remember { mutableStateOf<String?>(null) }
    val isLoadingTrailer = remember { mutableStateOf(false) }
    val ctaFlash = remember { mutableStateOf(false) }
    val ctaBring = remember { BringIntoViewRequester() }

    LaunchedEffect(titleId) {
        try {
            // Its own scope, so a failed title request ends here instead of failing the effect.
            coroutineScope { loadTitleDetail(this, container, titleId, detail, status, inWatchlist) }
        } catch (e: Exception) {
            // Cancellation is rethrown, so leaving the screen or changing titleId does not show an
            // error.
            if (e is CancellationException) throw e
            loadError = (e as? ApiException)?.userMessage ?: "Couldn't load this title. Check your connection."
        }
    }
    // A ticket bought elsewhere (checkout, My Tickets) shows when the page comes back.
    LifecycleResumeEffect(titleId) {
        // Runs on each resume, including the first, so it overlaps the initial load; the job is
        // handed to the pause-or-dispose result.
        val job = scope.launch { container.refreshTitleDetail(titleId, status, detail) }
        TitleDetailPauseOrDisposeResult(this, job)
    }
    // False while status is still null, so PreparePlaybackEffect is enabled, and the Watch button
    // appears, only once status confirms the ticket.
    val entitled = status.value?.entitled == true
    PreparePlaybackEffect(titleId, enabled = entitled)

    // Local copy so the rest of the body can treat the detail as non-null.
    val d = detail.value
    if (d == null) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            GlassBackButton { nav.popBackStack() }
            loadError?.let { ErrorBanner(it) } ?: CircularProgressIndicator(color = CtColors.brand)
        }
        // Returning early skips the full page until detail is loaded.
        return
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Box(Modifier.fillMaxWidth().height(240.dp)) {
            // Falls back from the hero image to the poster; with no image, the cinematic
            // background fills the 240 dp box.
            val image = rememberRemoteImage(d.heroUrl ?: d.posterUrl)
            if (image != null) Image(image, contentDescription = null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else CinematicBackground(Modifier.fillMaxSize())
            // Declared after the image, so the Box draws the back button on top of it.
            Box(Modifier.padding(16.dp)) { GlassBackButton { nav.popBackStack() } }
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(d.title, color = CtColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // listOfNotNull drops missing parts. With runtime 155, no year, no rating and genres
            // [Drama], the line reads "155 min · Drama".
            val meta = listOfNotNull(d.year?.toString(), d.runtimeMinutes?.let { "$it min" }, d.maturityRating) + d.genres
            Text(meta.joinToString(" · "), color = CtColors.textSecondary, fontSize = 13.sp)
            d.tagline?.let { Text(it, color = CtColors.indigoLight, fontSize = 15.sp) }

            // The chip answers "can I watch?"; tapping it points at what to do next.
            Text(
                statusText(d, status.value),
                Modifier.liquidGlass(14.dp, if (entitled) CtColors.brand else Color.White)
                    .clickable { scope.launch { flashCta(ctaBring, ctaFlash) } }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White,
                fontSize = 13.sp,
            )

            // The border is always drawn, transparent unless ctaFlash is true, so the flash
            // changes only its colour and the layout does not shift.
            Column(
                Modifier.bringIntoViewRequester(ctaBring)
                    .border(2.dp, if (ctaFlash.value) CtColors.indigoBright else Color.Transparent, RoundedCornerShape(16.dp))
                    .padding(4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Order matters. An entitled series gets a hint because each episode row has its
                // own Play button; an entitled film gets Watch; anyone else gets both ways to buy.
                when {
                    entitled && d.isSeries -> Text("Pick an episode below.", color = CtColors.textSecondary)
                    entitled -> PrimaryButton("Watch", { nav.navigate(Routes.watch(d.id)) })
                    else -> {
                        PrimaryButton("Buy ticket", { nav.navigate(Routes.checkout(d.id)) })
                        GlassButton("Buy with coins", {
                            notice.value = null
                            coinError.value = null
                            // Set before launching so the button turns disabled on the next
                            // recomposition; buyTicketWithCoins receives this flag along with the
                            // banners' states.
                            purchasingWithCoins.value = true
                            val key = coinPurchaseKey
                            scope.launch {
                                container.buyTicketWithCoins(d, key, notice, status, coinError, purchasingWithCoins)
                                // Runs only once buyTicketWithCoins returns normally; the change
                                // makes the remembered key above be replaced for the next tap.
                                coinAttempt++
                            }
                        }, enabled = !purchasingWithCoins.value)
                    }
                }
                // The success and error banners sit inside the flashed block, next to the actions
                // they report on.
                notice.value?.let { SuccessBanner(it) }
                coinError.value?.let { ErrorBanner(it) }
            }

            GlassButton(if (inWatchlist.value) "In My List" else "Add to My List", {
                // Shown at once; toggleWatchlist puts it back if the server refuses.
                val target = !inWatchlist.value
                inWatchlist.value = target
                scope.launch { toggleWatchlist(target, container, d.id, inWatchlist) }
            })
            if (d.hasTrailer) GlassButton(if (isLoadingTrailer.value) "Loading trailer…" else "Play trailer", {
                // Set before launching, so the button shows "Loading trailer…" and is disabled at
                // once.
                isLoadingTrailer.value = true
                scope.launch { container.loadTrailer(d, context, trailerUrl, isLoadingTrailer) }
            }, enabled = !isLoadingTrailer.value)
            // Closing sets the URL back to null, which removes TrailerPlayer and so releases its
            // player.
            trailerUrl.value?.let { TrailerPlayer(it) { trailerUrl.value = null } }

            if (d.overview.isNotBlank()) Text(d.overview, color = CtColors.textPrimary, fontSize = 15.sp)
            if (d.cast.isNotEmpty()) Text("Cast: " + d.cast.joinToString(), color = CtColors.textSecondary, fontSize = 13.sp)
            d.director?.let { Text("Director: $it", color = CtColors.textSecondary, fontSize = 13.sp) }

            if (d.isSeries) {
                Text("Episodes", color = CtColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Each row navigates to the watch route with the series id and that episode's id.
                d.episodes.forEach { EpisodeRow(it, entitled) { nav.navigate(Routes.watch(d.id, it.id)) } }
            }
        }
    }
}

/**
 * Checks run in order: a known entitlement wins over any status value, and "Checking your ticket…"
 * shows only until status has been fetched. take(10) keeps the yyyy-MM-dd part of an ISO-8601
 * expiry.
 */
private fun statusText(d: TitleDetail, s: PlaybackStatus?): String = when {
    s == null -> "Checking your ticket…"
    s.entitled -> "Ticket active" + (s.expiresAt?.let { " · until ${it.take(10)}" } ?: "")
    s.status == "used" -> "Ticket used"
    s.status == "expired" -> "Ticket expired"
    d.isFree -> "Free · get your ticket"
    else -> "No ticket · ${money(d.price, d.currency)}"
}

/**
 * An availableAt that fails to parse counts as released, so the episode stays playable. The time
 * is read only when the row composes, so a release during display shows on the next recomposition.
 * Play appears only when the user is entitled and the episode is out.
 */
@Composable
private fun EpisodeRow(ep: Episode, entitled: Boolean, onPlay: () -> Unit) {
    // An episode with a future availableAt is not out yet.
    val upcoming = ep.availableAt?.let { runCatching { Instant.parse(it).isAfter(Instant.now()) }.getOrNull() } == true
    Row(Modifier.fillMaxWidth().liquidGlass(12.dp).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${ep.number}. ${ep.name}", color = CtColors.textPrimary, fontSize = 15.sp)
            // Shows the first ten characters, the date part of an ISO-8601 timestamp.
            if (upcoming) Text("Out ${ep.availableAt.orEmpty().take(10)}", color = CtColors.textSecondary, fontSize = 12.sp)
        }
        if (entitled && !upcoming) TextButton(onPlay) { Text("Play", color = CtColors.indigoLight) }
    }
}

/**
 * Builds one ExoPlayer per URL that fetches through the app's media OkHttp client and starts
 * playing as soon as it is prepared.
 */
@Composable
private fun TrailerPlayer(url: String, onClose: () -> Unit) {
    val context = LocalContext.current
    val client = LocalAppContainer.current.mediaHttpClient
    val player = remember(url) {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(client)))
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                playWhenReady = true
            }
    }
    // Releases the player when the trailer leaves composition, or when a new URL makes a new
    // player replace it.
    DisposableEffect(player) { onDispose { player.release() } }
    Column(Modifier.liquidGlass(16.dp).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        AndroidView({ PlayerView(it).apply { this.player = player } }, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        GlassButton("Close trailer", onClose)
    }
}
