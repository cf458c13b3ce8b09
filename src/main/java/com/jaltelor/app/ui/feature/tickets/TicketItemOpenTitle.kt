/*
 * Renders one ticket row of a lazy list and wires its click to open the title page for that row's
 * titleId. It reads the row at index and the current now value, then passes them with a cached
 * handler to TicketRow. When the change bits and the composer allow a skip, the body is not run
 * and the earlier content stays.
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

// Lazy list item content whose row opens the title page.
internal class TicketItemOpenTitle(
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
        if (changed and 0b0110 == 0) {
            dirty = dirty or if (composer.changed(itemScope)) 0b0100 else 0b0010
        } 
        // Bits 0b00110000 describe index: 0b00100000 if it differs from the stored value,
        // 0b00010000 if it is equal.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        } 
        // This method never sets bit 0b10000000, so it can come only from changed. A skip needs
        // that bit, both "same" bits and a clear bit 0.
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b01)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val row = items[index]
            composer.startReplaceGroup(-991602840)
            sourceInformation(composer, "CN(row)*193@8483L43,193@8463L63:TicketsScreen.kt#mfq569")
                // Reading now.longValue here ties this row to that state, so each update of now
                // recomposes it with the new time.
                val nowMs = now.longValue
                sourceInformationMarkerStart(
                        composer,
                        -586175897,
                        "CC(remember):TicketsScreen.kt#9igjgp"
                )
                // Both checks run because or does not short-circuit. nav is compared by instance
                // and row by equals.
                val invalid = composer.changedInstance(nav) or composer.changed(row)
                val onClick = composer.cache(invalid) {
                    {
                        nav.navigate(Routes.title(row.titleId))
                    }
                }
                sourceInformationMarkerEnd(composer)
                TicketRow(row, nowMs, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Leaves the row composed on an earlier pass in place.
            composer.skipToGroupEnd()
        }
    }
}
