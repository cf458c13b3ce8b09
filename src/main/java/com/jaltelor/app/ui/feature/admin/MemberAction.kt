/*
 * Bundles an action kind, its target AdminUser, and the label and message that go with it.
 */
package com.jaltelor.app.ui.feature.admin

import com.jaltelor.app.core.network.dto.AdminUser

internal data class MemberAction(
    val kind: MemberActionKind,
    val user: AdminUser,
    val label: String,
    val message: String,
)
