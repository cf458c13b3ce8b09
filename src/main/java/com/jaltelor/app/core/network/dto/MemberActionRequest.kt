package com.jaltelor.app.core.network.dto

import kotlinx.serialization.Serializable

/**
 * action is one of PROMOTE, DEMOTE, SUSPEND, REACTIVATE or VERIFY, the names of the admin
 * screen's MemberActionKind.
 */
@Serializable
data class MemberActionRequest(val action: String)
