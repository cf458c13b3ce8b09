/*
 * Runs the sign-up form as remembered Compose state, with two sign-in paths (email registration
 * and Google) that share one busy flag. Validity is derived from the current field values on every
 * recomposition, and the fields and buttons read it directly. Each request runs in the coroutine
 * scope tied to this composition and writes its outcome back into the error and loading state,
 * which redraws the screen.
 */
package com.jaltelor.app.ui.feature.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.core.network.dto.RegisterRequest
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.launch

// Registration form: name, email, password. Completes login when the server returns tokens,
// otherwise opens the email-verification screen. The footer link goes to Login, popping back to
// "landing" so the stack doesn't grow.
@Composable
fun RegisterScreen(nav: NavController) {
    val c = LocalAppContainer.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    var googleLoading by remember { mutableStateOf(false) }
    // Either sign-in path in progress disables every field and both buttons until its own loading
    // flag is reset.
    val authBusy = loading || googleLoading
    // A null result means the password passes; otherwise the returned text is shown under the
    // password field in the brand color.
    val pwIssue = passwordIssue(password)
    // The name is trimmed before the length check, so " A " becomes "A" (length 1) and keeps the
    // button disabled.
    val canSubmit = name.trim().length >= 2 && isValidEmail(email) && isStrongPassword(password) && !authBusy

    fun submit() {
        // This guard mirrors the button's enabled flag, so a call with invalid input or while busy
        // does nothing.
        if (!canSubmit) return
        // Clearing the previous error first keeps an old message from sitting next to the new
        // attempt.
        error = null; loading = true
        scope.launch {
            try {
                // Email and name are sent trimmed but the password goes exactly as typed, along
                // with the device id from tokenStore.
                val res = c.authApi.register(RegisterRequest(email.trim(), password, name.trim(), c.tokenStore.deviceId()))
                val tokens = res.tokens
                // Without tokens the account still needs verification, so the trimmed email is
                // passed on as the route argument.
                if (tokens != null) c.sessionStore.completeLogin(tokens)
                else nav.navigate(Routes.verifyEmail(email.trim()))
            } catch (e: Exception) { error = authMessage(e) } finally { loading = false }
        }
    }

    fun googleSignIn() {
        if (authBusy) return
        error = null
        googleLoading = true
        scope.launch {
            // Whatever signInWithGoogle returns, a message or null, replaces the current error, so
            // a null result leaves no banner.
            error = signInWithGoogle(context, c)
            googleLoading = false
        }
    }

    AuthScaffold(
        title = "Join Jaltelor",
        subtitle = "Create an account to start streaming",
        onBack = { nav.popBackStack() },
        footer = { AuthFooterLink("Already have an account?", "Sign In") {
            // launchSingleTop keeps a second Login screen from being stacked on top of an existing
            // one.
            nav.navigate(Routes.LOGIN) { popUpTo(Routes.LANDING); launchSingleTop = true }
        } },
    ) {
        error?.let { ErrorBanner(it) }
        GlassField("Name", name, { name = it }, placeholder = "Your name",
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
            enabled = !authBusy)
        GlassField("Email", email, { email = it }, placeholder = "you@example.com",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            enabled = !authBusy)
        Column {
            GlassField("Password", password, { password = it },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                visualTransformation = PasswordVisualTransformation(),
                enabled = !authBusy)
            Spacer(Modifier.height(6.dp))
            // Until the password has a specific issue, this line shows the general rule text in
            // the secondary color.
            Text(
                pwIssue ?: "At least 8 characters with upper, lower, number, and symbol.",
                color = if (pwIssue != null) CtColors.brand else CtColors.textSecondary,
                fontSize = 12.sp, lineHeight = 16.sp,
            )
        }
        // The spinner follows only the registration request, while the Google button shows its own
        // googleLoading flag.
        PrimaryButton("Create Account", onClick = { submit() }, enabled = canSubmit, loading = loading)
        Column {
            OrDivider()
            Spacer(Modifier.height(16.dp))
            GoogleAuthButton(onClick = { googleSignIn() }, enabled = !authBusy, loading = googleLoading)
        }
    }
}
