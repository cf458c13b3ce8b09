package com.jaltelor.app

import com.jaltelor.app.core.auth.TokenStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule val closePhones = ClosePhones()

    @Test
    fun unreachableServerOnStartOffersRetry() {
        Phone.start().signIn()
        standIn.unreachable = true
        val phone = try {
            Phone.start().waitFor("Can't reach Jaltelor", seconds = 30)
        } finally {
            standIn.unreachable = false
        }
        phone.tap("Retry").waitFor("Home")
    }

    @Test
    fun lockedStartStaysLockedUntilUnlockOrSignOut() {
        val phone = Phone.start().signIn()
        TokenStore(phone.activity).biometricLock = true
        // A cancelled prompt keeps the lock and says why; a passed one opens Home; signing out needs no prompt.
        val locked = Phone.start().waitFor("Jaltelor is locked").tap("Unlock").sensor(pass = false)
        assertTrue(locked.has("Jaltelor is locked") && locked.has("Unlock cancelled"))
        locked.tap("Unlock").sensor(pass = true).waitFor("Profile")
        Phone.start().waitFor("Jaltelor is locked").tap("Sign out").waitFor("Create Account")
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnce() {
        val phone = Phone.start().signIn()
        // The server forgets the access token; the next call gets a 401 and refreshes.
        standIn.state.signIns.last().accessToken = "expired"
        val again = Phone.start().waitFor("Home")
        assertTrue(again.has("Profile"))
        phone.activity.finish()
    }
}
