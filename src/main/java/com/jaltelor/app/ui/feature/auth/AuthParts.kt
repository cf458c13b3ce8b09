/*
 * Supplies the shared checks and building blocks of the sign-in and sign-up screens. Email and
 * password checks run on the typed text: passwordIssue names the first rule a password breaks, and
 * isStrongPassword turns that into a yes or no. authMessage turns failed calls into banner text.
 * signInWithGoogle runs the Google credential sheet, sends the id token to the server and hands
 * the response to the session store. The composables lay out an auth screen over a cinematic
 * backdrop, with a back button, heading, form and footer link.
 */
package com.jaltelor.app.ui.feature.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.jaltelor.app.core.di.AppConfig
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.GoogleNativeRequest
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.theme.CtColors
import java.io.IOException
import kotlinx.coroutines.CancellationException

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun isValidEmail(email: String): Boolean = EMAIL.matches(email.trim())

/** The first rule the password breaks, or null when it keeps them all or is still empty. */
fun passwordIssue(password: String): String? = when {
    // Empty gives null, so a blank field shows no message before the user starts typing.
    password.isEmpty() -> null
    password.length < 8 -> "Use at least 8 characters."
    password.none { it.isUpperCase() } -> "Add an uppercase letter."
    password.none { it.isLowerCase() } -> "Add a lowercase letter."
    password.none { it.isDigit() } -> "Add a number."
    // Reached only once every earlier rule holds. "Abcdefg1" meets all of them but is only letters
    // and digits, so it gets this message, while "Abcdef1!" passes.
    password.all { it.isLetterOrDigit() } -> "Add a symbol."
    else -> null
}

/**
 * The empty check is needed because passwordIssue also returns null for an empty password.
 */
fun isStrongPassword(password: String): Boolean = password.isNotEmpty() && passwordIssue(password) == null

/** The banner text for a failed auth call; the server's own message when it sent one. */
fun authMessage(e: Exception): String = when (e) {
    is ApiException -> e.userMessage
    is IOException -> "Check your connection and try again."
    else -> "Something went wrong. Try again."
}

/**
 * Google's credential sheet, then the id token to the server. Returns the banner text, or null
 * once signed in.
 */
suspend fun signInWithGoogle(context: Context, container: AppContainer): String? = try {
    // Offers every Google account on the device, not only accounts already used with this app, and
    // names the server's client id as the token's audience.
    val option = GetGoogleIdOption.Builder()
        .setServerClientId(AppConfig.GOOGLE_SERVER_CLIENT_ID)
        .setFilterByAuthorizedAccounts(false)
        .build()
    val result = CredentialManager.create(context)
        .getCredential(context, GetCredentialRequest.Builder().addCredentialOption(option).build())
    // A failure to read the credential here, like a failure of the server call below, falls
    // through to the last catch.
    val idToken = GoogleIdTokenCredential.createFrom(result.credential.data).idToken
    container.sessionStore.completeLogin(container.authApi.google(GoogleNativeRequest(idToken)))
    null
} catch (e: CancellationException) {
    // Coroutine cancellation is rethrown before the broad catch below can turn it into a message.
    throw e
} catch (_: GetCredentialCancellationException) {
    // The user closing the sheet returns null, the same result as success, so no banner shows.
    // This catch must come before GetCredentialException, its supertype.
    null
} catch (e: GetCredentialException) {
    "Google sign-in is unavailable: ${e.errorMessage ?: "no Google account was offered."}"
} catch (e: Exception) {
    // Any other failure, including the server call, becomes authMessage's text.
    authMessage(e)
}

@Composable
fun GlassBackButton(onClick: () -> Unit) {
    // Also used by the admin console's header.
    IconButton(onClick, Modifier.size(40.dp).liquidGlass(20.dp)) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}

/** Backdrop, back button, heading, the form and a footer link. */
@Composable
fun AuthScaffold(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    footer: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // matchParentSize fits the backdrop to the Box without making the Box any larger.
        CinematicBackground(Modifier.matchParentSize())
        // Scrolls, so the whole form stays reachable on short screens.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            GlassBackButton(onBack)
            Text(title, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = CtColors.textSecondary, fontSize = 14.sp)
            // The form sits between the heading and the footer, with the same 16 dp spacing.
            content()
            Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) { footer() }
        }
    }
}

@Composable
fun AuthFooterLink(text: String, action: String, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$text ", color = CtColors.textSecondary, fontSize = 14.sp)
        // Only the action word is clickable, not the lead-in text before it.
        Text(action, Modifier.clickable(onClick = onClick), color = CtColors.indigoLight, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun OrDivider() {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The two lines have equal weight, so they share equally the width left over after the
        // label.
        Box(Modifier.weight(1f).height(1.dp).background(CtColors.hairline))
        Text("  or  ", color = CtColors.textSecondary, fontSize = 12.sp)
        Box(Modifier.weight(1f).height(1.dp).background(CtColors.hairline))
    }
}

@Composable
fun GoogleAuthButton(onClick: () -> Unit, enabled: Boolean, loading: Boolean) {
    // Disabled while loading, which also stops a second tap from starting another sign-in.
    GlassButton(if (loading) "Connecting to Google…" else "Continue with Google", onClick, enabled = enabled && !loading)
}
