/*
 * Collects an email and password, checks them on the device, and sends them with the device id to
 * the login endpoint; the reply goes to the session store. The password path sets loading and the
 * Google path sets googleLoading. The two flags combine into authBusy, which disables both fields,
 * the Sign In button (through canSubmit) and the Google button, so only one attempt runs at a
 * time. Errors from either path go into one shared message shown above the fields.
 */
package com.jaltelor.app.ui.feature.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.dto.LoginRequest
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PrimaryButton
import kotlinx.coroutines.launch

// Email and password sign-in; success changes the session phase, which swaps in the main area.
@Composable
fun LoginScreen(nav: NavController) {
    val c = LocalAppContainer.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    var googleLoading by remember { mutableStateOf(false) }
    val authBusy = loading || googleLoading
    // The email must pass isValidEmail and the password only has to be non-empty; the password is
    // not trimmed or length-checked here.
    val canSubmit = isValidEmail(email) && password.isNotEmpty() && !authBusy

    AuthScaffold(
        title = "Welcome back",
        subtitle = "Sign in to keep watching",
        onBack = { nav.popBackStack() },
        footer = { AuthFooterLink("New to Jaltelor?", "Create Account") {
            // popUpTo(LANDING) takes Login off the stack beneath Register, so Back from Register
            // goes to the landing screen. launchSingleTop stops a second Register copy from being
            // stacked on top.
            nav.navigate(Routes.REGISTER) { popUpTo(Routes.LANDING); launchSingleTop = true }
        } },
    ) {
        error?.let { ErrorBanner(it) }
        GlassField("Email", email, { email = it }, placeholder = "you@example.com",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            enabled = !authBusy)
        GlassField("Password", password, { password = it },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            visualTransformation = PasswordVisualTransformation(),
            enabled = !authBusy)
        PrimaryButton("Sign In", onClick = {
            error = null; loading = true
            scope.launch {
                try {
                    // Only the email is trimmed; the password is sent exactly as typed. An
                    // exception from the request or from completeLogin is turned into text by
                    // authMessage. The finally block resets loading on both success and failure.
                    c.sessionStore.completeLogin(c.authApi.login(LoginRequest(email.trim(), password, c.tokenStore.deviceId())))
                } catch (e: Exception) { error = authMessage(e) } finally { loading = false }
            }
        }, enabled = canSubmit, loading = loading)
        Column {
            OrDivider()
            Spacer(Modifier.height(16.dp))
            // The Google button is disabled while either sign-in runs, and its result replaces the
            // shared error.
            GoogleAuthButton(onClick = {
                error = null; googleLoading = true
                scope.launch { error = signInWithGoogle(context, c); googleLoading = false }
            }, enabled = !authBusy, loading = googleLoading)
        }
    }
}
