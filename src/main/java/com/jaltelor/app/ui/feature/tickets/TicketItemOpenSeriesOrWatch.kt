/*
 * Supplies the composable body for each ticket row in a lazy list. It looks up the row by index,
 * reads the shared now clock, caches a click handler and hands all three to TicketRow. Dirty bits
 * built from changed decide whether the body runs or skips to the end of its group. The replace
 * group, source markers and trace events must open and close in pairs, in the order shown.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class) // Composer.shouldExecute

package com.jaltelor.app.ui.feature.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController

import com.jaltelor.app.navigation.Routes

// Lazy list item content: series rows open the title page, other rows start playback.
internal class TicketItemOpenSeriesOrWatch(
    private val items: List<TicketRowData>,
    private val nav: NavController,
    private val now: MutableLongState
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
            itemScope: LazyItemScope,
            index: Int,
            composer: Composer,
            changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 0b0110 describe itemScope. When the caller left them clear, composer.changed sets
        // 0b0100 for a new scope or 0b0010 for the same one.
        if (changed and 0b0110 == 0) {
            dirty = dirty or if (composer.changed(itemScope)) 0b0100 else 0b0010
        } 
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        } 
        // The test passes false only when the masked bits equal 0b10010010. For example, changed =
        // 0 with both values unchanged gives dirty = 0b00010010, which differs, so the body runs.
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b01)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // index must fall within items, or this throws.
            val row = items[index]
            composer.startReplaceGroup(400287548)
            sourceInformation(composer, "CN(row)*178@7597L576,178@7577L596:TicketsScreen.kt#mfq569")
                val nowMs = now.longValue
                sourceInformationMarkerStart(
                        composer,
                        1675481107,
                        "CC(remember):TicketsScreen.kt#9igjgp"
                )
                // or does not short-circuit, so both changed calls run on every pass and the
                // composer's slots stay in the same order.
                val invalid = composer.changed(row) or composer.changedInstance(nav)
                // The handler is rebuilt only when row or nav changed; otherwise TicketRow gets
                // the one cached on an earlier pass.
                val onClick = composer.cache(invalid) {
                    {
                        if (row.isSeries) nav.navigate(Routes.title(row.titleId))
                        else nav.navigate(Routes.watch(row.titleId))
                    }
                }
                sourceInformationMarkerEnd(composer)
                TicketRow(row, nowMs, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
