/*
 * Start-up and sign-in tests: landing after the splash, registering with email verification, a
 * wrong password, sign-up form validation, restoring a session from saved tokens, and the message
 * shown for Continue with Google. Each test starts a fresh phone; the registration test reads the
 * verification code straight from standIn.state.
 */
package com.jaltelor.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val closePhones = ClosePhones()

    @Test
    fun splashEndsOnLanding() {
        // The landing screen is marked by Create Account.
        val phone = Phone.start().waitFor("Create Account")
        assertTrue(phone.has("Continue with Google"))
    }

    @Test
    fun registerVerifyAndLandSignedIn() {
        // The unique email keeps registration from clashing with earlier runs.
        val email = "new${System.nanoTime()}@example.com"
        val phone = Phone.start().waitFor("Create Account").tap("Create Account").waitFor("Join Jaltelor")
        phone.type("Name", "Nia Reader").type("Email", email).type("Password", "Strong#Pass1").tap("Create Account")
        phone.waitFor("Verify your email")
        // The code comes from the new user's record, and the !! fails if none was set.
        val code = standIn.state.users.first { it.email == email }.verificationCode!!
        // Verifying signs the user in and lands on Home.
        phone.type("Code", code).tap("Verify").waitFor("Home")
        assertTrue(phone.has("My Tickets"))
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val phone = Phone.start().waitFor("Sign In").tap("Sign In").waitFor("Welcome back")
        phone.type("Email", "viewer@jaltelor.test").type("Password", "nope-nope").tap("Sign In")
        // The server's message is shown as given.
        phone.waitFor("Wrong email or password.")
    }

    @Test
    fun weakPasswordOrBadEmailKeepsCreateDisabled() {
        val phone = Phone.start().waitFor("Create Account").tap("Create Account").waitFor("Join Jaltelor")
        // A password without an uppercase letter shows the hint and keeps Create Account disabled.
        phone.type("Name", "Nia").type("Email", "nia@example.com").type("Password", "weakpass")
        assertTrue(phone.has("Add an uppercase letter."))
        assertFalse(phone.isEnabled("Create Account"))
        // A valid password with an invalid email still keeps it disabled.
        phone.type("Email", "not-an-email").type("Password", "Strong#Pass1")
        assertFalse(phone.isEnabled("Create Account"))
        phone.type("Email", "nia@example.com")
        // Once both are valid the button is enabled.
        assertTrue(phone.isEnabled("Create Account"))
    }

    @Test
    fun savedTokensRestoreTheSession() {
        // The first phone signs in, so the second start can restore that session.
        Phone.start().signIn()
        val again = Phone.start().waitFor("Home")
        // The landing button is absent, so the session came back without signing in.
        assertEquals(false, again.has("Create Account"))
    }

    @Test
    fun googleSignInShowsItsMessageHere() {
        val phone = Phone.start().waitFor("Continue with Google").tap("Continue with Google")
        // Only the message's start is checked.
        phone.waitFor(condition = { phone.texts().any { it.startsWith("Google sign-in is unavailable") } })
    }
}
