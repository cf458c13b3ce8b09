/*
 * A single Robolectric test that signs in a new account through a real AppContainer and walks
 * through the user, notification, session and commerce APIs. It checks each answer and, where a
 * call changes something, the matching entry in standIn.state. Every direct write to that state is
 * wrapped in synchronized(state). The refused helper turns an expected refusal into its
 * ApiException, so its status or message can be asserted.
 */
package com.jaltelor.app

import androidx.test.core.app.ApplicationProvider
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.api.NotificationPreferences
import com.jaltelor.app.core.network.api.PushDevice
import com.jaltelor.app.core.network.dto.GooglePlayCoinRequest
import com.jaltelor.app.core.network.dto.LoginRequest
import com.jaltelor.app.core.network.dto.RegisterDeviceRequest
import com.jaltelor.app.core.network.dto.StoreCoinPack
import com.jaltelor.app.core.network.dto.UpdateProfileRequest
import com.jaltelor.standin.Purchase
import com.jaltelor.standin.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    @get:Rule val closePhones = ClosePhones()

    /**
     * If the call returns, error() throws an IllegalStateException, which is not caught here, so
     * the test fails. A refusal returns its ApiException.
     */
    private suspend fun refused(call: suspend () -> Unit): ApiException =
        try { call(); error("the call was not refused") } catch (e: ApiException) { e }

    @Test
    fun everyAccountMethodAnswersThroughTheContainer() = runBlocking {
        StandIn.shared
        // A new account keeps this test's changes away from every other test.
        val user = freshUser()
        val state = standIn.state
        val c = AppContainer(ApplicationProvider.getApplicationContext())
        // The container keeps this session, whose device name "Test phone" is checked in the
        // sessions list later.
        c.sessionStore.completeLogin(c.authApi.login(LoginRequest(user.email, user.password, "Test phone")))

        // UserApi: the stored profile comes back; a viewer reads only their own account.
        assertEquals("Nia Renamed", c.userApi.updateProfile(UpdateProfileRequest("  Nia Renamed ")).name)
        // The padded name comes back trimmed both from the update and from a later read.
        assertEquals("Nia Renamed", c.userApi.user(user.id).name)
        // Reading another account's profile is refused with 403.
        assertEquals(403, refused { c.userApi.user("u-admin") }.status)
        // The nanoTime suffix makes each run's device tokens unique, such as "u" followed by the
        // nanos.
        val t = System.nanoTime()
        c.userApi.registerDevice(RegisterDeviceRequest("u$t"))
        assertEquals(user.id, state.devices["u$t"])
        assertTrue(c.userApi.unregisterDevice("u$t").success && "u$t" !in state.devices)

        // NotificationsApi: a guest registration never takes over a user's device.
        c.notificationsApi.register(PushDevice("n$t"))
        // The token "n$t" is already registered to the user, and the owner check just below shows
        // the guest call leaves it with that user.
        c.notificationsApi.registerGuest(PushDevice("n$t"))
        c.notificationsApi.registerGuest(PushDevice("g$t"))
        assertEquals(user.id, state.devices["n$t"])
        // A token registered only as a guest is stored with no owner.
        assertTrue("g$t" in state.devices && state.devices["g$t"] == null)
        c.notificationsApi.unregister("n$t")
        c.notificationsApi.unregister("g$t")
        // A second unregister of the same token gets 404, which shows the first one removed it.
        assertEquals(404, refused { c.notificationsApi.unregister("g$t") }.status)
        synchronized(state) { state.notify(user.id, "Welcome", "Hello") }
        val note = c.notificationsApi.inbox().single()
        assertNull(note.readAt)
        c.notificationsApi.read(note.id)
        assertNotNull(c.notificationsApi.inbox().single().readAt)
        // Both preferences start on; save returns what it stored, and the next read agrees.
        assertEquals(NotificationPreferences(true, true), c.notificationsApi.preferences())
        assertEquals(NotificationPreferences(true, false), c.notificationsApi.save(NotificationPreferences(true, false)))
        assertEquals(NotificationPreferences(true, false), c.notificationsApi.preferences())

        // SessionsApi: the calling session is marked current; another one can be revoked.
        c.authApi.login(LoginRequest(user.email, user.password, "Other phone"))
        val sessions = c.sessionsApi.list()
        // The second login's result is never stored in the container, so only the container's own
        // "Test phone" session is marked current; the newer session comes first.
        assertEquals(listOf("Other phone" to false, "Test phone" to true), sessions.map { it.device to it.current })
        c.sessionsApi.revoke(sessions.first { !it.current }.id)
        assertEquals(listOf("Test phone"), c.sessionsApi.list().map { it.device })
        // Revoking an unknown session id gets 404.
        assertEquals(404, refused { c.sessionsApi.revoke("no-such-session") }.status)

        // CommerceApi: history with title names, wallet, Play packs; an unverifiable token credits nothing.
        synchronized(state) {
            // This inserts a pending purchase made for another recipient and sets the wallet to 40
            // coins.
            state.purchases += Purchase("h$t", user.id, "t-gilded-coast", "friend@example.com", 250000, "NGN", "pending")
            state.wallets[user.id] = 40
        }
        val record = c.commerceApi.history().single()
        assertEquals(listOf("The Gilded Coast", "pending", "friend@example.com"), listOf(record.titleName, record.status, record.beneficiaryEmail))
        assertEquals(listOf(StoreCoinPack("coins_500", 500), StoreCoinPack("coins_1200", 1200)), c.commerceApi.googleCoinProducts())
        // The token is not one Play can verify, so the refusal carries that message.
        val refusal = refused { c.commerceApi.confirmGoogleCoins(GooglePlayCoinRequest("coins_500", "not-from-play")) }
        assertEquals("Google Play could not verify this purchase.", refusal.userMessage)
        // The balance is still the 40 set above, so the refusal credited nothing.
        assertEquals(40, c.commerceApi.wallet().balance)
    }
}
