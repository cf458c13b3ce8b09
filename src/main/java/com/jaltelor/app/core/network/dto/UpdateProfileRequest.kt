package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only the display name can be changed here; the email is fixed to the account.
 */
@Serializable
data class UpdateProfileRequest(val name: String)
