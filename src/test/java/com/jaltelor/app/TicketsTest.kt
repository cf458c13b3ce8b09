/*
 * UI tests of the tickets list, the premiere chat room and the rules that sort tickets and count
 * down to a premiere, run under Robolectric. Each UI test adds a fresh user with its grants to
 * `standIn.state` under that object's lock, starts a Phone and signs in, then moves by tapping
 * texts and waiting for what shows. The chat tests also read `standIn.state.chats` to check what
 * was stored. The last test calls `section` and `countdownText` directly with a fixed clock.
 */
package com.jaltelor.app

import com.jaltelor.app.ui.feature.premieres.countdownText
import com.jaltelor.app.ui.feature.tickets.TicketRowData
import com.jaltelor.standin.Chat
import com.jaltelor.standin.Grant
import com.jaltelor.standin.User
import com.jaltelor.standin.now
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant

// A tall screen, so every section of the lists is laid out at once.
@Config(qualifiers = "w360dp-h1000dp")
@RunWith(RobolectricTestRunner::class)
class TicketsTest {
    /**
     * JUnit only applies a rule it can reach publicly, so the annotation goes on the getter; it
     * ends this test's phones before Robolectric resets.
     */
    @get:Rule val closePhones = ClosePhones()

    /**
     * The premiere title's id: its grant puts a row under "Upcoming premieres", and `chats()` and
     * the poll test use it to find that room's messages.
     */
    private val premiere = "t-midnight-premiere"

    /** A viewer of its own, holding the given grants, signed in. */
    private fun viewerWith(vararg grants: Pair<String, String>): Phone {
        // The nanoTime in the address gives each call a new user, so grants added by other tests
        // never show on this one's list.
        val u = User(email = "t${System.nanoTime()}@example.com", name = "Tess Ticket", password = "Tickets#2026", emailVerified = true)
        // The same lock that `chats()` and the poll test take around `standIn.state`.
        synchronized(standIn.state) {
            standIn.state.users += u
            // Each pair is a title id and a status; for example `"t-gilded-coast" to "expired"`
            // adds a grant that the list shows under "Used & expired".
            grants.forEach { (title, status) -> standIn.state.grants += Grant(u.id, title, status) }
        }
        return Phone.start().signIn(u.email, u.password)
    }


    /**
     * waitFor, running Compose's pending layout each turn: here the looper alone lays nothing out
     * after the first frames, and lazy rows are composed only in layout.
     */
    private fun Phone.see(text: String, ok: (List<String>) -> Boolean = { text in it }): Phone =
        waitFor(text) { ok(texts()) }

    /** The message shows in the chat under its sender's name (not only in the field). */
    private fun Phone.sent(text: String) = see(text) { t -> t.indexOf(text) > 0 && t[t.indexOf(text) - 1] == "Tess Ticket" }

    /**
     * Each `see` waits for the next target to show before the tap that needs it; "Send" showing
     * means the room has opened.
     */
    private fun Phone.openRoom(): Phone = tap("My Tickets").see("Premieres").tap("Premieres")
        .see("Midnight Premiere").tap("Midnight Premiere").see("Send")

    /**
     * The premiere's messages as stored, in stored order: used to count sends and to read the
     * newest `createdAt`.
     */
    private fun chats() = synchronized(standIn.state) { standIn.state.chats.filter { it.titleId == premiere } }

    @Test
    fun ticketsFallInTheirSectionsAndThePremiereOpensItsRoom() {
        val phone = viewerWith("t-lagos-nights" to "active", premiere to "active", "t-gilded-coast" to "expired")
        // Waiting for the last section's header means the list has been laid out down to it.
        phone.tap("My Tickets").see("Used & expired")
        val t = phone.texts()
        val order = listOf("Ready to watch", "Lagos Nights", "Upcoming premieres", "Midnight Premiere", "Used & expired", "The Gilded Coast", "Expired")
        // `distinct` keeps only the first time each text shows, so only the order in which the
        // sections and rows first appear is compared.
        assertEquals(order, t.filter { it in order }.distinct())
        assertTrue(t.any { it.startsWith("Starts in ") })
        phone.tap("Premieres").see("Midnight Premiere")
        assertTrue(phone.texts().any { it.startsWith("Starts in ") })
        phone.tap("Midnight Premiere").see("Send")
        assertTrue(phone.has("You have a ticket. The film starts here."))
    }

    @Test
    fun noTicketsShowTheEmptyState() {
        viewerWith().tap("My Tickets").see("No tickets yet")
    }

    @Test
    fun messagesSentShowInOrderAndABlankOneIsNotSent() {
        // This viewer holds no ticket, so the room offers "Get a ticket", yet sending still works.
        val phone = viewerWith().openRoom()
        assertTrue(phone.has("Get a ticket"))
        val first = "first ${System.nanoTime()}"
        val second = "second ${System.nanoTime()}"
        phone.type("Message", first).tap("Send").sent(first)
        phone.type("Message", second).tap("Send").sent(second)
        val t = phone.texts()
        assertTrue(t.indexOf(first) < t.indexOf(second))
        val before = chats().size
        // The 60 frames give a request time to land if one were sent, so an unchanged count shows
        // nothing was stored.
        phone.type("Message", "   ").tap("Send").idle(60)
        assertEquals(before, chats().size)
        // `isEnabled` fails rather than answering false if "Send" has no click action.
        assertFalse(phone.isEnabled("Send"))
    }

    @Test
    fun thePollAsksOnlyForMessagesAfterTheLastShown() {
        val phone = viewerWith().openRoom()
        val mine = "mine ${System.nanoTime()}"
        phone.type("Message", mine).tap("Send").sent(mine)
        // The time stored for the message just sent, the newest in the room.
        val last = Instant.parse(chats().last().createdAt)
        synchronized(standIn.state) {
            // This message is dated 5 ms before the last one shown, so a poll that asks only for
            // later messages never fetches it.
            standIn.state.chats += Chat("late-${System.nanoTime()}", premiere, "u-admin", "Ada Admin", "backdated", last.minusMillis(5).toString())
            standIn.state.chats += Chat("new-${System.nanoTime()}", premiere, "u-admin", "Ada Admin", "fresh news", now())
        }
        // Seeing "fresh news" proves that a poll ran after both messages were added, so the
        // absence of "backdated" means something.
        phone.see("fresh news")
        assertFalse(phone.has("backdated"))
    }

    @Test
    fun sectionAndCountdownFollowTheClock() {
        val t = 1_000_000_000L
        fun row(status: String = "active", expires: Long? = null, premiereAt: Long? = null) =
            TicketRowData("x", "X", null, false, status, expires, premiereAt)
        // Section 0 is ready to watch, 1 is an upcoming premiere and 2 is used or expired.
        assertEquals(0, row().section(t))
        assertEquals(1, row(premiereAt = t + 1).section(t))
        // A premiere starting exactly now counts as started, and a ticket expiring exactly now
        // counts as expired.
        assertEquals(0, row(premiereAt = t).section(t))
        assertEquals(2, row(expires = t).section(t))
        assertEquals(0, row(expires = t + 1).section(t))
        // A used ticket goes to section 2 even when its premiere is still ahead.
        assertEquals(2, row(status = "used", premiereAt = t + 1).section(t))
        assertEquals("Live now", countdownText(t, t))
        // Only 1 ms remains, yet it shows 1 s: a part of a second is rounded up.
        assertEquals("Starts in 0h 00m 01s", countdownText(t + 1, t))
        // 3,661,000 ms is 1 h, 1 min and 1 s.
        assertEquals("Starts in 1h 01m 01s", countdownText(t + 3_661_000, t))
        // 51 h 59 s is 2 d 3 h 0 min 59 s; once days show, only days and hours are written.
        assertEquals("Starts in 2d 3h", countdownText(t + (51 * 3600 + 59) * 1000L, t))
    }
}
