/*
 * Maps a lazy-list index to the content type that the given selector yields for that purchase.
 */
package com.jaltelor.app.ui.feature.admin

import com.jaltelor.app.core.network.dto.AdminPurchase

class SalesTabItemContentType(
    private val contentType: (AdminPurchase) -> Any?,
    private val items: List<AdminPurchase>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
