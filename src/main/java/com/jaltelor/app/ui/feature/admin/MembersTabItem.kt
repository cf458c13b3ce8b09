/*
 * Draws one member row of a lazy list, taking its busy flag and its error from shared state keyed
 * by user id.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jaltelor.app.core.network.dto.AdminUser

@Composable
internal fun LazyItemScope.MembersTabItem(
    index: Int,
    items: List<AdminUser>,
    selfId: String?,
    rowBusy: MutableState<Set<String>>,
    rowErrors: MutableState<Map<String, String>>,
    confirm: MutableState<MemberAction?>,
) {
    val u = items[index]
    MemberRow(
        user = u,
        isSelf = u.id == selfId,
        busy = u.id in rowBusy.value,
        error = rowErrors.value[u.id],
        onAction = { confirm.value = it },
    )
}
