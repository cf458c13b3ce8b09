@file:Suppress("UNCHECKED_CAST")

package com.jaltelor.app.ui.feature.premieres

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.components.rememberRemoteImage
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.feature.tickets.loadPremieres
import com.jaltelor.app.ui.theme.CtColors
import java.time.Instant
import kotlinx.coroutines.delay

internal fun epochMs(iso: String): Long? = runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()

/** "2d 4h" for long spans, else "1h 05m 09s". */
internal fun timeLeft(ms: Long): String {
    val s = (ms + 999) / 1000
    val d = s / 86400
    return if (d > 0) "${d}d ${s % 86400 / 3600}h" else "%dh %02dm %02ds".format(s / 3600, s % 3600 / 60, s % 60)
}

/** A countdown before [startMs]; "Live now" from then on. */
internal fun countdownText(startMs: Long, nowMs: Long): String =
    if (startMs <= nowMs) "Live now" else "Starts in " + timeLeft(startMs - nowMs)

@Composable
fun PremieresScreen(nav: NavController) {
    val c = LocalAppContainer.current
    val premieres = remember { mutableStateOf<List<TitleDetail>?>(null) }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) { premieres.value = loadPremieres(c) }
    LaunchedEffect(Unit) {
        while (true) { delay(1000); now.longValue = System.currentTimeMillis() }
    }
    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    GlassBackButton { nav.popBackStack() }
                    Text("Premieres", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
            }
            val list = premieres.value
            when {
                list == null -> item { Box(Modifier.fillMaxWidth().padding(48.dp), Alignment.Center) { CircularProgressIndicator(color = CtColors.brand) } }
                list.isEmpty() -> item { Text("No premieres are scheduled right now.", color = CtColors.textSecondary, fontSize = 15.sp) }
                else -> items(list.size, PremieresItemKey({ it.id }, list) as (Int) -> Any, PremieresItemContentType(PremieresItemNoContentType, list)) {
                    PremieresItemContent(list, nav, now)(this, it)
                }
            }
        }
    }
}

@Composable
internal fun PremiereHeroCard(title: TitleDetail, nowMillis: Long, onClick: () -> Unit) {
    val image = rememberRemoteImage(title.heroUrl ?: title.posterUrl)
    // A premiere without a start time is treated as already running.
    val start = title.premiereStartAt?.let(::epochMs) ?: 0L
    Box(Modifier.fillMaxWidth().height(200.dp).liquidGlass(18.dp).clickable(onClick = onClick)) {
        image?.let { Image(it, title.title, Modifier.matchParentSize(), contentScale = ContentScale.Crop) }
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.75f))))
                .padding(16.dp),
        ) {
            Text(countdownText(start, nowMillis), color = CtColors.indigoLight, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(title.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(title.overview, color = CtColors.textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
