package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * total counts every match of the filters, not just this page, so paging knows when to stop.
 */
@Serializable
data class AdminPurchasesResponse(
    val total: Int = 0,
    val items: List<AdminPurchase> = emptyList(),
)
