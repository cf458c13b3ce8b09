package com.jaltelor.app

import com.jaltelor.standin.Grant
import com.jaltelor.standin.Progress
import com.jaltelor.standin.Title
import com.jaltelor.standin.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuyAndWatchTest {
    @get:Rule val closePhones = ClosePhones()

    private val state get() = standIn.state

    /** A fresh viewer, so no other test's tickets, coins or purchases meet this one's. */
    private val user = User(email = "w${System.nanoTime()}@example.com", name = "Wes Watcher", password = "Watch#2026", emailVerified = true)
        .also { synchronized(standIn.state) { standIn.state.users += it } }
    private lateinit var phone: Phone

    /** Signs the viewer in and opens a title's page through Search. */
    private fun titlePage(word: String, title: String): Phone {
        if (!::phone.isInitialized) phone = Phone.start().signIn(user.email, "Watch#2026")
        if (!phone.has("Search titles")) phone.tap("Search")
        return phone.waitFor("Search titles").type("Search titles", word).waitFor(title).tap(title).waitFor("Add to My List")
    }

    private fun grant(titleId: String) = Grant(user.id, titleId).also { synchronized(state) { state.grants += it } }

    private fun Phone.pay() = waitFor("Pay ₦2,500.00").tap("Pay ₦2,500.00").waitFor("Confirm payment").tap("Confirm payment")

    private val pending = "Your payment is still pending. We'll check again when you come back."

    @Test
    fun paidCheckoutEndsPendingForSelfAndForAGift() {
        titlePage("gilded", "The Gilded Coast").waitFor("Buy ticket").tap("Buy ticket").pay().waitFor(pending)
        phone.back().waitFor("Buy ticket").tap("Buy ticket").waitFor("Send as a gift").tap("Send as a gift")
        phone.type("Recipient email", "viewer@jaltelor.test").pay().waitFor(pending)
        val mine = state.purchases.filter { it.userId == user.id }
        assertEquals(listOf("pending", "pending"), mine.map { it.status })
        assertEquals(listOf(null, "viewer@jaltelor.test"), mine.map { it.beneficiaryEmail })
        assertTrue(state.grants.none { it.userId == user.id })
    }

    @Test
    fun aPaymentMarkedPaidSucceedsOnReturnAndTheTitleBecomesWatchable() {
        titlePage("gilded", "The Gilded Coast").waitFor("Buy ticket").tap("Buy ticket").pay().waitFor("Check again")
        // Only a test may settle a payment with money.
        synchronized(state) { state.purchases.last { it.userId == user.id }.status = "paid" }
        grant("t-gilded-coast")
        phone.controller.pause().resume()
        phone.waitFor("Your ticket is ready — enjoy the show.").tap("Watch now").waitFor("The Gilded Coast").waitFor("Pause")
        phone.back().waitFor("Ticket active").waitFor("Watch")
    }

    @Test
    fun coinsWithoutBalanceShowTheMessageAndBuyTheTicketOnceCredited() {
        titlePage("gilded", "The Gilded Coast").waitFor("Buy with coins").tap("Buy with coins")
        phone.waitFor("Not enough coins: this ticket costs 2500 coins and you have 0.")
        synchronized(state) { state.wallets[user.id] = 3000 }
        phone.tap("Buy with coins").waitFor("You have a ticket — enjoy the show.").waitFor("Watch")
        assertEquals(500, state.wallets[user.id])
    }

    @Test
    fun theFreeMovieGrantsAtOnceThenPlaysAndItsProgressReachesTheStandIn() {
        titlePage("lagos", "Lagos Nights").waitFor("Buy ticket").tap("Buy ticket").waitFor("Free").tap("Get ticket")
        phone.waitFor("Your ticket is ready — enjoy the show.")
        assertTrue(state.grant(user.id, "t-lagos-nights") != null && state.notes.any { it.userId == user.id })
        phone.tap("Watch now").waitFor("Pause").back().waitFor("Ticket active")
        phone.waitFor { state.progress.any { it.userId == user.id && it.titleId == "t-lagos-nights" } }
        val progress = state.progress.first { it.userId == user.id }
        assertEquals(20, progress.duration)
        assertTrue(progress.position in 0..20)
    }

    @Test
    fun aTicketGoneStaleIsDeniedAndBuyAgainTakesAFreeOneOrGoesToCheckout() {
        val paid = grant("t-gilded-coast")
        titlePage("gilded", "The Gilded Coast").waitFor("Watch")
        paid.status = "expired"
        phone.tap("Watch").waitFor("Your ticket for The Gilded Coast has expired.").tap("Buy again").waitFor("Pay ₦2,500.00")
        val free = grant("t-harmattan-tales")
        phone.back().back()
        titlePage("harmattan", "Harmattan Tales").waitFor("Play")
        free.status = "used"
        phone.tap("Play").waitFor("No ticket").tap("Buy again").waitFor("Harmattan Tales · The Market").waitFor("Pause")
    }

    @Test
    fun watchShowsWhyItCannotPlayAndRetriesAfterAFailure() {
        grant("t-midnight-premiere")
        titlePage("midnight", "Midnight Premiere").waitFor("Watch").tap("Watch").waitFor("Not showing yet")
        phone.waitFor { phone.texts().any { it.startsWith("Opens ") } }
        grant("t-harmattan-tales")
        synchronized(state) { state.progress += Progress(user.id, "t-harmattan-tales", "e-harmattan-2", 2, 2) }
        phone.back().back()
        titlePage("harmattan", "Harmattan Tales").waitFor("Play").tap("Play").waitFor("You've already watched this episode.")
        val silent = Title(title = "Silent ${System.nanoTime()}", video = null).also { synchronized(state) { state.titles += it } }
        grant(silent.id)
        phone.back().back()
        titlePage(silent.title.substringAfter(' '), silent.title).waitFor("Watch").tap("Watch").waitFor("Not available yet")
        val gone = Title(title = "Gone ${System.nanoTime()}", video = "movie.wav").also { synchronized(state) { state.titles += it } }
        grant(gone.id)
        phone.back().back()
        titlePage(gone.title.substringAfter(' '), gone.title).waitFor("Watch")
        synchronized(state) { state.titles -= gone }
        phone.tap("Watch").waitFor("Title not found.")
        synchronized(state) { state.titles += gone }
        phone.tap("Try again").waitFor(gone.title).waitFor("Pause")
    }
}
