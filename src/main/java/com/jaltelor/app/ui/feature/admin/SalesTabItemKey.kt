/*
 * Turns a lazy-list index into the key that the given selector derives from that purchase.
 */
package com.jaltelor.app.ui.feature.admin

import com.jaltelor.app.core.network.dto.AdminPurchase

class SalesTabItemKey(
    private val key: (AdminPurchase) -> Any,
    private val items: List<AdminPurchase>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
