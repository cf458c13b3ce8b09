/*
 * UI tests that drive the app through the Phone helper, by tapping labels and waiting for texts,
 * across the profile, purchases, wallet, notifications, sign-out and lock screens. freshUser adds
 * a verified account to standIn.state under its lock, so a test that changes data does not affect
 * others. Tests that change nothing sign in without arguments. playMessages holds the two texts
 * that the wallet test accepts when no Play Store answers.
 */
package com.jaltelor.app

import com.jaltelor.standin.Purchase
import com.jaltelor.standin.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A signed-up, verified account of its own, so a test's changes touch no other test. */
internal fun freshUser(): User = User(email = "acct${System.nanoTime()}@example.com", name = "Nia Fresh", password = "Fresh#Pass1", emailVerified = true)
    .also { synchronized(standIn.state) { standIn.state.users += it } }

// Play's own texts when no Play Store answers: its timeout or the failed connection, whichever comes first.
private val playMessages = listOf("Timeout communicating with service.", "Service connection is disconnected.")

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val closePhones = ClosePhones()

    @Test
    fun profileShowsTheUserAndOpensEachScreen() {
        val phone = Phone.start().signIn().tap("Profile").waitFor("Vera Viewer")
        assertTrue(phone.has("viewer@jaltelor.test"))
        // An account without admin rights sees no console entry.
        assertFalse(phone.has("Admin console"))
        // "Purchases" is also a label on the profile, so the wait also requires the wallet entry
        // to be gone; without that it would pass at once.
        phone.tap("Purchases").waitFor(condition = { !phone.has("Coin wallet") && phone.has("Purchases") }).back()
        // Each entry is waited for first, because back returns to the profile asynchronously.
        listOf("Coin wallet" to "JalteLor coins", "Notifications" to "Email announcements", "Settings" to "Biometric lock").forEach { (entry, shown) ->
            phone.waitFor(entry).tap(entry).waitFor(shown).back()
        }
        phone.waitFor("Vera Viewer")
    }

    @Test
    fun adminSeesTheConsoleEntry() {
        // The admin account's profile shows the console entry.
        Phone.start().signIn("admin@jaltelor.test", "Admin#2026").tap("Profile").waitFor("Ada Admin").waitFor("Admin console")
    }

    @Test
    fun purchaseHistoryShowsEmptyThenPurchasesNewestFirst() {
        val user = freshUser()
        // The new account starts with no purchases, so the empty message appears first.
        val phone = Phone.start().signIn(user.email, user.password).tap("Profile").waitFor("Purchases").tap("Purchases").waitFor("No purchases yet")
        synchronized(standIn.state) {
            standIn.state.purchases += Purchase("ref-a${System.nanoTime()}", user.id, "t-gilded-coast", null, 250000, "NGN", "pending")
            // This purchase is added second and is zero-priced; the screen must list it above the
            // first one and label it Free.
            standIn.state.purchases += Purchase("ref-b${System.nanoTime()}", user.id, "t-lagos-nights", null, 0, "NGN", "paid")
        }
        // Going back and reopening makes the screen load again and pick up the inserted purchases.
        phone.back().waitFor("Purchases").tap("Purchases").waitFor("Lagos Nights")
        val texts = phone.texts()
        assertTrue(texts.indexOf("Lagos Nights") < texts.indexOf("The Gilded Coast"))
        assertTrue(phone.has("Pending") && phone.has("Free") && !phone.has("No purchases yet"))
    }

    @Test
    fun walletShowsZeroCoinsAndPlaysMessageAgainAfterRetry() {
        val phone = Phone.start().signIn().tap("Profile").waitFor("Coin wallet").tap("Coin wallet")
        // This allows up to 40 s for either Play message, whichever one the missing store
        // produces.
        phone.waitFor(seconds = 40, condition = { playMessages.any(phone::has) })
        assertTrue(phone.has("0 coins"))
        // Play answers at once now that it is known to be away, so the message is back right after the tap.
        phone.tap("Retry purchases").waitFor(seconds = 40, condition = { playMessages.any(phone::has) && phone.isEnabled("Retry purchases") })
    }

    @Test
    fun inboxShowsAndEmailSwitchedOffSurvivesRefresh() {
        val user = freshUser()
        // The notification is created before sign-in, so the first inbox load already contains it.
        synchronized(standIn.state) { standIn.state.notify(user.id, "Welcome to Jaltelor", "Your account is ready.") }
        val phone = Phone.start().signIn(user.email, user.password).tap("Profile").waitFor("Notifications").tap("Notifications")
        // The switches show once the preferences, read after the inbox, have come.
        phone.waitFor("Welcome to Jaltelor\nYour account is ready.").waitFor("Email announcements")
        // Email announcements start switched on for a new account.
        assertTrue(phone.isOn("Email announcements"))
        // This waits until the stored pair for the user becomes (false, true), so the tap has
        // reached the server before the refresh.
        phone.tap("Email announcements").waitFor(condition = { synchronized(standIn.state) { standIn.state.preferences[user.id] } == (false to true) })
        // The switch stays off after a refresh, so the value shown is the stored one, and the
        // other switch is untouched.
        phone.tap("Refresh").waitFor(condition = { !phone.isOn("Email announcements") })
        assertTrue(phone.isOn("Phone notifications"))
    }

    @Test
    fun signOutFromProfileAndFromSettingsReturnsToLanding() {
        // Signing out from the profile and from Settings both end on the landing screen's "Create
        // Account".
        val phone = Phone.start().signIn().tap("Profile").waitFor("Sign out").tap("Sign out").waitFor("Create Account")
        phone.signIn().tap("Profile").waitFor("Settings").tap("Settings").waitFor("Biometric lock").tap("Sign out").waitFor("Create Account")
    }

    @Test
    fun lockSwitchMakesTheNextStartLocked() {
        // The lock starts off.
        val phone = Phone.start().signIn().tap("Profile").waitFor("Settings").tap("Settings").waitFor("Biometric lock")
        assertFalse(phone.isOn("Biometric lock"))
        phone.tap("Biometric lock").waitFor(condition = { phone.isOn("Biometric lock") })
        // A fresh start opens on the locked screen, so the switch's value outlasts the previous
        // start.
        assertEquals(true, Phone.start().waitFor("Jaltelor is locked").has("Unlock"))
    }
}
