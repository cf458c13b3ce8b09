/*
 * Draws one sale row for the purchase at a lazy-list index, reading from the list captured at
 * construction.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jaltelor.app.core.network.dto.AdminPurchase

class SalesTabItemContent(
    private val items: List<AdminPurchase>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val p = items[index]
        SaleRow(p)
    }
}
