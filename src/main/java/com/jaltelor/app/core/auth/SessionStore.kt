package com.jaltelor.app.core.auth

import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.api.AuthApi
import com.jaltelor.app.core.network.dto.AuthTokens
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Owns the session's phase; the screens shown follow it. */
class SessionStore(private val tokens: TokenStore, private val authApi: AuthApi) {
    private val _phase = MutableStateFlow<SessionPhase>(SessionPhase.Loading)
    val phase: StateFlow<SessionPhase> = _phase.asStateFlow()

    val userId: String? get() = (phase.value as? SessionPhase.Authenticated)?.user?.id

    /** On start: saved tokens open the session, or the lock when biometric unlock is on. */
    suspend fun restore() {
        _phase.value = SessionPhase.Loading
        _phase.value = when {
            tokens.refreshToken == null -> SessionPhase.Unauthenticated
            tokens.biometricLock -> SessionPhase.Locked
            else -> loadUser()
        }
    }

    /** After the biometric prompt succeeds. */
    suspend fun unlock() {
        _phase.value = loadUser()
    }

    suspend fun completeLogin(tokens: AuthTokens) {
        this.tokens.save(tokens)
        _phase.value = loadUser()
    }

    suspend fun logout() {
        tokens.clear()
        tokens.biometricLock = false
        _phase.value = SessionPhase.Unauthenticated
    }

    fun setBiometricLockEnabled(enabled: Boolean) {
        tokens.biometricLock = enabled
    }

    /** Called by the network layer when a refresh fails. */
    fun signedOut() {
        _phase.value = SessionPhase.Unauthenticated
    }

    private suspend fun loadUser(): SessionPhase = try {
        SessionPhase.Authenticated(authApi.me())
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        // The server answered and refused the tokens: sign in again.
        if (e.status == 401 || e.status == 403) { tokens.clear(); SessionPhase.Unauthenticated } else SessionPhase.RestoreFailed
    } catch (_: Exception) {
        SessionPhase.RestoreFailed
    }
}
