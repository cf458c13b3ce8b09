package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * No default, so the flag is always sent, including false.
 */
@Serializable
data class FeaturedRequest(val featured: Boolean)
