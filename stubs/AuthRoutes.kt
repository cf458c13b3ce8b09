// Stand-in for the streaming service's API: accounts, tokens and sign-in.
package com.jaltelor.standin

import com.jaltelor.app.core.network.dto.AuthTokens
import com.jaltelor.app.core.network.dto.CurrentUser
import com.jaltelor.app.core.network.dto.GoogleNativeRequest
import com.jaltelor.app.core.network.dto.LoginRequest
import com.jaltelor.app.core.network.dto.RefreshRequest
import com.jaltelor.app.core.network.dto.RegisterRequest
import com.jaltelor.app.core.network.dto.RegisterResponse
import com.jaltelor.app.core.network.dto.VerifyEmailRequest
import java.util.UUID
import kotlin.random.Random

fun User.toCurrentUser() = CurrentUser(id, email, name, role)

fun Call.signIn(user: User, device: String?): AuthTokens {
    if (user.status == "suspended") throw HttpError(403, "This account is suspended.")
    val s = SignIn(UUID.randomUUID().toString(), user.id, "r-" + UUID.randomUUID(), "a-" + UUID.randomUUID(), device ?: "Android")
    state.signIns += s
    return AuthTokens(s.accessToken, s.refreshToken)
}

fun StandIn.authRoutes() {
    route("POST", "v1/auth/register") {
        val req = body<RegisterRequest>()
        if (req.name.isBlank() || !req.email.contains('@') || req.password.length < 8) throw HttpError(422, "Enter a name, a valid email and a strong password.")
        if (state.users.any { it.email.equals(req.email, true) }) throw HttpError(409, "An account with this email already exists.")
        val code = "%06d".format(Random.nextInt(1_000_000))
        val user = User(email = req.email, name = req.name, password = req.password, verificationCode = code)
        state.users += user
        state.notify(user.id, "Welcome to Jaltelor", "Your account is ready. Enjoy the show.")
        // There is no mail here: the code goes to the log.
        log("verification code for ${req.email}: $code")
        json(RegisterResponse(tokens = null))
    }
    route("POST", "v1/auth/verify-email") {
        val req = body<VerifyEmailRequest>()
        val user = state.users.firstOrNull { it.email.equals(req.email, true) } ?: throw HttpError(404, "No account with this email.")
        if (user.verificationCode != req.code.trim()) throw HttpError(400, "That code is not right. Check the email and try again.")
        user.emailVerified = true
        user.verificationCode = null
        json(signIn(user, null))
    }
    route("POST", "v1/auth/login") {
        val req = body<LoginRequest>()
        val user = state.users.firstOrNull { it.email.equals(req.email.trim(), true) && it.password == req.password }
            ?: throw HttpError(401, "Wrong email or password.")
        if (!user.emailVerified) throw HttpError(403, "Verify your email before signing in.")
        json(signIn(user, req.deviceId))
    }
    route("POST", "v1/auth/refresh") {
        val req = body<RefreshRequest>()
        val s = state.signIns.firstOrNull { it.refreshToken == req.refreshToken } ?: throw HttpError(401, "Your session has ended. Sign in again.")
        s.accessToken = "a-" + UUID.randomUUID()
        json(AuthTokens(s.accessToken, s.refreshToken))
    }
    route("POST", "v1/auth/google") {
        val req = body<GoogleNativeRequest>()
        // The stand-in issues no Google tokens, so it can verify none.
        throw HttpError(401, "Google could not verify this sign-in (${req.idToken.take(8)}…).")
    }
    route("GET", "v1/auth/me") { json(user.toCurrentUser()) }
}
