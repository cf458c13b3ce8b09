package com.jaltelor.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jaltelor.standin.Grant
import com.jaltelor.standin.Progress
import com.jaltelor.standin.Title
import com.jaltelor.standin.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A tall, wide screen, so every row and poster on Home is composed.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w820dp-h1800dp")
class BrowseTest {
    @get:Rule val closePhones = ClosePhones()

    /** A fresh verified viewer, so watchlist, tickets and progress start empty. */
    private val user = User(email = "b${System.nanoTime()}@example.com", name = "Bo Browser", password = "Browse#2026", emailVerified = true)
        .also { synchronized(standIn.state) { standIn.state.users += it } }

    private fun start() = Phone.start().signIn(user.email, "Browse#2026")

    // Compose lays out in draw, which never runs here, and lazy lists compose their items only in
    // layout: these lay out before each look.
    private fun Phone.layout() = apply { rootOf(activity.window.decorView)?.measureAndLayoutForTest(); idle(1) }
    private fun Phone.see(text: String) = waitFor(text) { layout(); has(text) }
    private fun Phone.until(check: () -> Boolean) = waitFor { layout(); check() }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    /** Taps the first tappable node with [text] (a pill, where a row header says the same). */
    private fun Phone.tapFirst(text: String) = apply {
        nodes().first { it.text() == text && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    private fun rootOf(v: View): ViewRootForTest? =
        v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { rootOf(g.getChildAt(it)) } }

    /** The Phone reads the activity's window only; a dialog has its own. */
    private fun Phone.tapInDialog(text: String) = apply {
        val root = rootOf(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val all = ArrayList<SemanticsNode>().also { out -> fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }; walk(root.semanticsOwner.rootSemanticsNode) }
        all.first { it.text() == text && it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    @Test
    fun homeShowsHeroAndRowsAPillFiltersAndAPosterOpensItsPage() {
        val phone = start().see("Featured")
        listOf("Lagos Nights", "Every road leads home.", "New Listings", "Trending", "Series", "Premieres", "The Gilded Coast", "Harmattan Tales")
            .forEach { assertTrue(it, phone.has(it)) }
        phone.tapFirst("Trending").layout()
        assertFalse(phone.has("The Gilded Coast"))
        assertFalse(phone.has("Harmattan Tales"))
        phone.tap("Lagos Nights").see("Add to My List")
        assertTrue(phone.has("Free · get your ticket"))
        assertTrue(phone.has("Buy ticket") && phone.has("Buy with coins"))
        phone.tap("Play trailer").see("Close trailer").tap("Close trailer")
        assertFalse(phone.has("Close trailer"))
    }

    @Test
    fun searchFindsTitlesByAWordOfTheNameAndNothingForAnUnknownWord() {
        val phone = start().tap("Search").see("Search titles").see("The Gilded Coast")
        phone.type("Search titles", "COAST")
        phone.until { phone.has("The Gilded Coast") && !phone.has("Lagos Nights") }
        phone.type("Search titles", "nights lagos")
        phone.until { phone.has("Lagos Nights") && !phone.has("The Gilded Coast") }
        phone.type("Search titles", "zebra")
        phone.see("No titles match “zebra”.")
        phone.type("Search titles", "")
        phone.see("Harmattan Tales")
    }

    @Test
    fun myListAddsFromTheTitlePageAndRemovesToEmpty() {
        val phone = start().see("The Gilded Coast").tap("The Gilded Coast").see("Add to My List")
        phone.tap("Add to My List").see("In My List")
        phone.until { standIn.state.watchlist[user.id].orEmpty().any { it.first == "t-gilded-coast" } }
        phone.back().see("Featured").tap("My List").see("The Gilded Coast")
        phone.tap("The Gilded Coast").see("In My List").tap("In My List").see("Add to My List")
        phone.until { standIn.state.watchlist[user.id].isNullOrEmpty() }
        phone.back().see("Your list is empty")
    }

    @Test
    fun watchlistToggleRevertsWhenTheServerRefuses() {
        val word = "probe${System.nanoTime()}"
        val title = Title(title = "Reel $word").also { synchronized(standIn.state) { standIn.state.titles += it } }
        val phone = start().tap("Search").see("Search titles").type("Search titles", word).see("Reel $word")
        phone.tap("Reel $word").see("Add to My List")
        // Unpublished now, so the add is refused; holding the stand-in's lock keeps the answer back until checked.
        synchronized(standIn.state) {
            title.status = "draft"
            phone.tap("Add to My List")
            assertTrue(phone.has("In My List"))
        }
        phone.see("Add to My List")
        assertTrue(standIn.state.watchlist[user.id].isNullOrEmpty())
    }

    @Test
    fun continueWatchingResumesAndLongPressRemovesAfterConfirming() {
        synchronized(standIn.state) {
            standIn.state.progress += Progress(user.id, "t-gilded-coast", null, 65, 6480)
            standIn.state.progress += Progress(user.id, "t-harmattan-tales", "e-harmattan-2", 30, 120)
        }
        val phone = start().see("Continue Watching")
        // Newest first: the series' second episode, then the movie.
        val order = phone.texts().filter { it.startsWith("The Market") || it.startsWith("Resume at 1:05") }
        assertEquals(listOf("The Market · Resume at 0:30", "Resume at 1:05"), order)
        phone.longPress("Resume at 1:05")
        phone.tapInDialog("Cancel").layout()
        assertTrue(phone.has("Resume at 1:05"))
        phone.longPress("Resume at 1:05")
        phone.tapInDialog("Remove")
        phone.until { !phone.has("Resume at 1:05") }
        assertTrue(standIn.state.progress.none { it.userId == user.id && it.titleId == "t-gilded-coast" })
    }

    @Test
    fun aTicketTakenElsewhereShowsOnResumeWithPlayForReleasedEpisodesOnly() {
        val phone = start().see("Harmattan Tales").tap("Harmattan Tales").see("Buy ticket")
        assertTrue(phone.has("Out 2099-01-01"))
        assertFalse(phone.has("Play"))
        synchronized(standIn.state) { standIn.state.grants += Grant(user.id, "t-harmattan-tales") }
        phone.controller.pause()
        phone.controller.resume()
        phone.see("Ticket active")
        assertFalse(phone.has("Buy ticket"))
        assertEquals(2, phone.texts().count { it == "Play" })
    }
}
