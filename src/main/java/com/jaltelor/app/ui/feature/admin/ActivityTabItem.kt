/*
 * Draws one audit entry of a lazy list and keeps its open or closed state in a shared set of entry
 * ids.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.network.dto.AuditEntry

@Composable
internal fun LazyItemScope.ActivityTabItem(
    index: Int,
    items: List<AuditEntry>,
    expanded: MutableState<Set<String>>,
) {
    // Throws IndexOutOfBoundsException if the index is past the end of the list.
    val entry = items[index]
    val isOpen = entry.id in expanded.value
    AuditRow(
        entry = entry,
        expanded = isOpen,
        onToggle = {
            expanded.value =
                if (entry.id in expanded.value) expanded.value - entry.id else expanded.value + entry.id
        }
    )
}
