package com.jaltelor.app.ui.feature.tickets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltelor.app.core.network.dto.Entitlement
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.ui.components.PosterTile
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.feature.premieres.countdownText
import com.jaltelor.app.ui.feature.premieres.epochMs
import com.jaltelor.app.ui.feature.premieres.timeLeft
import com.jaltelor.app.ui.theme.CtColors

/** What a ticket row shows: an entitlement, with the start time of its premiere when it is one. */
data class TicketRowData(
    val titleId: String,
    val name: String,
    val posterUrl: String?,
    val isSeries: Boolean,
    val status: String,
    val expiresAtMs: Long?,
    val premiereAtMs: Long?,
) {
    constructor(e: Entitlement, premiere: TitleDetail?) : this(
        e.titleId, e.title?.title ?: premiere?.title ?: e.titleId, e.title?.posterUrl ?: premiere?.posterUrl,
        e.title?.isSeries ?: premiere?.isSeries ?: false, e.status, e.expiresAt?.let(::epochMs),
        premiere?.premiereStartAt?.let(::epochMs),
    )

    /**
     * 0 ready to watch, 1 upcoming premiere, 2 used & expired. The clock is checked too, so a row
     * moves on when its premiere starts or its ticket runs out while the list is open.
     */
    fun section(nowMs: Long): Int = when {
        status != "active" || (expiresAtMs != null && expiresAtMs <= nowMs) -> 2
        premiereAtMs != null && premiereAtMs > nowMs -> 1
        else -> 0
    }
}

private fun statusText(row: TicketRowData, nowMs: Long): String = when (row.section(nowMs)) {
    1 -> countdownText(row.premiereAtMs!!, nowMs)
    2 -> if (row.status == "used") "Used" else "Expired"
    else -> row.expiresAtMs?.let { "Expires in " + timeLeft(it - nowMs) } ?: if (row.isSeries) "Open series" else "Watch now"
}

/**
 * The compiler turns this capture-free lambda into a ComposableLambda, through which the given item
 * classes' composer reaches it. (A cast to Function5 would fail: that check reads its arity as 2.)
 */
private val ticketRow: @Composable (TicketRowData, Long, () -> Unit) -> Unit = { row, nowMs, onClick ->
    Row(
        Modifier.fillMaxWidth().liquidGlass(14.dp).clickable(onClick = onClick).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PosterTile(row.titleId, row.name, row.posterUrl, 56.dp, onClick)
        Column(Modifier.weight(1f)) {
            Text(row.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(statusText(row, nowMs), color = CtColors.textSecondary, fontSize = 13.sp)
        }
    }
}

internal fun TicketRow(row: TicketRowData, nowMs: Long, onClick: () -> Unit, composer: Composer, changed: Int) {
    (ticketRow as ComposableLambda)(row, nowMs, onClick, composer, changed)
}
