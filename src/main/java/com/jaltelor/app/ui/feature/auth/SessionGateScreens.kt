/*
 * Two full-screen gates shown in place of the app. The first is a lock screen that runs the system
 * biometric prompt before it calls the session store's unlock. The second appears after a session
 * restore fails, and its Retry calls restore again. Both use GateLayout, which places the logo, a
 * title and an explanation, centred vertically over the cinematic background, and then the
 * caller's buttons. The lock screen keeps one error message: each Unlock tap clears it, and it is
 * set when the device cannot authenticate or when the prompt reports an error.
 */
package com.jaltelor.app.ui.feature.auth

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jaltelor.app.R
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.launch

/**
 * The caller's content is placed inside the same column, so its buttons get the same 14 dp spacing
 * and the same vertical centring as the logo and text.
 */
@Composable
private fun GateLayout(title: String, text: String, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painterResource(R.drawable.c_logo), contentDescription = null, Modifier.size(72.dp))
            Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(text, color = CtColors.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
            content()
        }
    }
}

// The biometric lock: the system prompt unlocks; signing out is the way past it without one.
@Composable
fun LockedScreen() {
    val c = LocalAppContainer.current
    // The screen must be hosted in a FragmentActivity, which BiometricPrompt's constructor needs;
    // any other host makes this cast throw.
    val activity = LocalContext.current as FragmentActivity
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }
    GateLayout("Jaltelor is locked", "Unlock with your fingerprint, face or screen lock.") {
        error?.let { ErrorBanner(it) }
        // Weak biometrics are combined with the device PIN, pattern or password, so a device with
        // only a screen lock can still unlock. canAuthenticate is checked first so the prompt is
        // never shown for a combination the device reports as unavailable.
        PrimaryButton("Unlock", onClick = {
            error = null
            val authenticators = BIOMETRIC_WEAK or DEVICE_CREDENTIAL
            if (BiometricManager.from(activity).canAuthenticate(authenticators) != BiometricManager.BIOMETRIC_SUCCESS) {
                error = "Biometric unlock is not available on this device. Sign out to continue."
                return@PrimaryButton
            }
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // unlock runs in the screen's own coroutine scope once the system reports
                    // success.
                    scope.launch { c.sessionStore.unlock() }
                }
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    error = errString.toString()
                }
            })
            prompt.authenticate(
                BiometricPrompt.PromptInfo.Builder().setTitle("Unlock Jaltelor").setAllowedAuthenticators(authenticators).build(),
            )
        })
        // Signing out needs no prompt, so it is always available from the lock.
        GlassButton("Sign out", { scope.launch { c.sessionStore.logout() } })
    }
}

/**
 * This gate offers only a retry and no sign-out.
 */
@Composable
fun RestoreFailedScreen() {
    val c = LocalAppContainer.current
    GateLayout("Can't reach Jaltelor", "Check your connection, then try again.") {
        // The app's scope: this screen leaves as soon as the restore starts.
        PrimaryButton("Retry", onClick = { c.scope.launch { c.sessionStore.restore() } })
    }
}
