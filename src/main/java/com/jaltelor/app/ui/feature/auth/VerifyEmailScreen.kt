/*
 * Takes the code sent to the given email and posts the code and the email to the verify endpoint.
 * Like a password login, the reply goes to the session store's completeLogin. Code, error and
 * loading are local state. loading disables the field and the button while the request runs and is
 * reset in finally.
 */
package com.jaltelor.app.ui.feature.auth

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.dto.VerifyEmailRequest
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PrimaryButton
import kotlinx.coroutines.launch

// The code mailed at registration; a correct one signs the new account in.
@Composable
fun VerifyEmailScreen(nav: NavController, email: String) {
    val c = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    AuthScaffold(
        title = "Verify your email",
        subtitle = "Enter the code we sent to $email",
        onBack = { nav.popBackStack() },
        footer = { AuthFooterLink("Verified already?", "Sign In") {
            // Verify and the screens above the landing screen leave the stack, so Back from Login
            // returns to the landing screen.
            nav.navigate(Routes.LOGIN) { popUpTo(Routes.LANDING); launchSingleTop = true }
        } },
    ) {
        error?.let { ErrorBanner(it) }
        // Leading and trailing whitespace is trimmed on every keystroke, so a pasted code with a
        // trailing newline is stored without it; inner spaces stay.
        GlassField("Code", code, { code = it.trim() }, placeholder = "123456",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), enabled = !loading)
        // The button is enabled for any non-empty code; length and format are not checked here.
        PrimaryButton("Verify", onClick = {
            error = null; loading = true
            scope.launch {
                try { c.sessionStore.completeLogin(c.authApi.verifyEmail(VerifyEmailRequest(email, code))) }
                catch (e: Exception) { error = authMessage(e) } finally { loading = false }
            }
        }, enabled = code.isNotEmpty() && !loading, loading = loading)
    }
}
