package com.jaltelor.app.core.auth

import com.jaltelor.app.core.network.dto.CurrentUser

/**
 * Phases of the user's session. Only [Authenticated] carries the signed-in user. Sealed, so a when
 * over these five phases needs no else branch.
 */
sealed interface SessionPhase {
    data object Loading : SessionPhase
    data object Unauthenticated : SessionPhase
    data object Locked : SessionPhase
    data object RestoreFailed : SessionPhase
    data class Authenticated(val user: CurrentUser) : SessionPhase
}
