package com.jaltelor.app.core.auth

import android.content.Context
import androidx.core.content.edit
import com.jaltelor.app.core.network.dto.AuthTokens
import java.util.UUID

/** Saved tokens, the device id and the biometric flag, kept in the app's private preferences. */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("jaltelor_session", Context.MODE_PRIVATE)

    val accessToken: String? get() = prefs.getString("access", null)
    val refreshToken: String? get() = prefs.getString("refresh", null)

    var biometricLock: Boolean
        get() = prefs.getBoolean("biometric", false)
        set(value) = prefs.edit { putBoolean("biometric", value) }

    /** Made once per install, so the server can tell this device's sessions apart. */
    fun deviceId(): String = prefs.getString("device", null)
        ?: UUID.randomUUID().toString().also { prefs.edit { putString("device", it) } }

    fun save(tokens: AuthTokens) = prefs.edit { putString("access", tokens.accessToken); putString("refresh", tokens.refreshToken) }

    fun clear() = prefs.edit { remove("access"); remove("refresh") }
}
