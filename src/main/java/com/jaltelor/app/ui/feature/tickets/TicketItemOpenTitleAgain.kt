/*
 * Serves as lazy list item content for a ticket row whose click navigates to Routes.title for the
 * row's titleId. It follows the same steps as TicketItemOpenTitle but uses its own replace-group
 * and marker keys.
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
internal class TicketItemOpenTitleAgain(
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
            // Without these checks, a caller that passed no change info would leave dirty without
            // the "same" bits, so the skip test below could never pass.
            dirty = dirty or if (composer.changed(itemScope)) 0b0100 else 0b0010
        } 
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        } 
        // If changed is 0b10000000 and neither itemScope nor index changed, dirty becomes
        // 0b10010010. The masked value then matches, so shouldExecute receives false as its first
        // argument.
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b01)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // A stale or out-of-range index throws here, before any group is opened.
            val row = items[index]
            composer.startReplaceGroup(837603497)
            sourceInformation(composer, "CN(row)*199@8829L43,199@8809L63:TicketsScreen.kt#mfq569")
                val nowMs = now.longValue
                sourceInformationMarkerStart(
                        composer,
                        -1635547898,
                        "CC(remember):TicketsScreen.kt#9igjgp"
                )
                val invalid = composer.changedInstance(nav) or composer.changed(row)
                // The handler reads titleId at click time from the captured row. A cached handler
                // therefore keeps pointing at the row it was built for until row or nav changes.
                val onClick = composer.cache(invalid) {
                    {
                        nav.navigate(Routes.title(row.titleId))
                    }
                }
                sourceInformationMarkerEnd(composer)
                TicketRow(row, nowMs, onClick, composer, 0)
            // Closes the group opened with key 837603497. The start and end calls must balance for
            // the composer to walk its groups.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
