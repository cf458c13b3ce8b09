/*
 * Lists the five kinds of action a MemberAction can carry.
 */
package com.jaltelor.app.ui.feature.admin

internal enum class MemberActionKind {
    PROMOTE,
    DEMOTE,
    SUSPEND,
    REACTIVATE,
    VERIFY,
}
