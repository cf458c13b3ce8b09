/*
 * Robolectric tests of the viewer's browsing: Home's hero, rows and pills, word search, My List,
 * Continue Watching, and a title page's tickets and episodes. Each test instance adds a new
 * verified user to standIn.state and signs in through start(), then checks the screen and the
 * server's watchlist, progress or grants. Before touching the watchlist, or before checking what a
 * page lacks, tests call replied() so the page's own reads have landed and can't overwrite what
 * follows.
 */
package com.jaltelor.app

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

// A tall, wide screen, so every row and poster on Home is composed.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w820dp-h1800dp")
class BrowseTest {
    @get:Rule val closePhones = ClosePhones()

    /** A fresh verified viewer, so watchlist, tickets and progress start empty. */
    private val user = User(email = "b${System.nanoTime()}@example.com", name = "Bo Browser", password = "Browse#2026", emailVerified = true)
        .also { synchronized(standIn.state) { standIn.state.users += it } }

    /**
     * Signs in with the same password the user above was created with.
     */
    private fun start() = Phone.start().signIn(user.email, "Browse#2026")

    @Test
    fun homeShowsHeroAndRowsAPillFiltersAndAPosterOpensItsPage() {
        // Featured showing means Home has loaded.
        val phone = start().waitFor("Featured")
        // Hero title and tagline, the four row headings and two posters, each assertion carrying
        // its text as the failure message.
        listOf("Lagos Nights", "Every road leads home.", "New Listings", "Trending", "Series", "Premieres", "The Gilded Coast", "Harmattan Tales")
            .forEach { assertTrue(it, phone.has(it)) }
        // The pill, above the row of the same name.
        phone.tap("Trending", 1).waitFor { !phone.has("The Gilded Coast") && !phone.has("Harmattan Tales") }
        // The status chip waits on its own reply.
        phone.tap("Lagos Nights").waitFor("Add to My List").waitFor("Free · get your ticket")
        // Both purchase buttons show on the title page.
        assertTrue(phone.has("Buy ticket") && phone.has("Buy with coins"))
        // The trailer opens an overlay that its own button closes.
        phone.tap("Play trailer").waitFor("Close trailer").tap("Close trailer")
        assertFalse(phone.has("Close trailer"))
    }

    @Test
    fun searchFindsTitlesByAWordOfTheNameAndNothingForAnUnknownWord() {
        // Waits for a poster so results have loaded before typing.
        val phone = start().tap("Search").waitFor("Search titles").waitFor("The Gilded Coast")
        // Uppercase COAST still finds the title, so matching ignores case.
        phone.type("Search titles", "COAST")
        phone.waitFor { phone.has("The Gilded Coast") && !phone.has("Lagos Nights") }
        // Words in either order match: "nights lagos" finds Lagos Nights.
        phone.type("Search titles", "nights lagos")
        phone.waitFor { phone.has("Lagos Nights") && !phone.has("The Gilded Coast") }
        phone.type("Search titles", "zebra")
        // An unknown word shows a message quoting it.
        phone.waitFor("No titles match “zebra”.")
        // Clearing the query brings back the full list.
        phone.type("Search titles", "")
        phone.waitFor("Harmattan Tales")
    }

    @Test
    fun myListAddsFromTheTitlePageAndRemovesToEmpty() {
        // The page's own watchlist read lands after its title: let it, before toggling.
        val phone = start().waitFor("The Gilded Coast").tap("The Gilded Coast").waitFor("Add to My List").replied()
        // The tap flips the label to In My List.
        phone.tap("Add to My List").waitFor("In My List")
        // The watchlist in standIn.state is keyed by user id and holds title ids.
        phone.waitFor { standIn.state.watchlist[user.id].orEmpty().contains("t-gilded-coast") }
        phone.back().waitFor("Featured").tap("My List").waitFor("The Gilded Coast")
        phone.tap("The Gilded Coast").waitFor("In My List").tap("In My List").waitFor("Add to My List")
        // isNullOrEmpty accepts either a removed key or an empty list.
        phone.waitFor { standIn.state.watchlist[user.id].isNullOrEmpty() }
        // Back on My List the empty state shows.
        phone.back().waitFor("Your list is empty")
    }

    @Test
    fun watchlistToggleRevertsWhenTheServerRefuses() {
        // The unique word makes search find only this title.
        val word = "probe${System.nanoTime()}"
        val title = Title(title = "Reel $word").also { synchronized(standIn.state) { standIn.state.titles += it } }
        val phone = start().tap("Search").waitFor("Search titles").type("Search titles", word).waitFor("Reel $word")
        // The page's own watchlist read must land first, or it overwrites the toggle.
        phone.tap("Reel $word").waitFor("Add to My List").replied()
        // Unpublished now, so the add is refused; holding the stand-in's lock keeps the answer back until checked.
        synchronized(standIn.state) {
            // Status changes while the lock is held, so the app's add request reaches a draft
            // title.
            title.status = "draft"
            phone.tap("Add to My List")
            // The label flips before any answer arrives.
            assertTrue(phone.has("In My List"))
        }
        // Once the lock is released the refusal comes back and the label returns.
        phone.waitFor("Add to My List")
        // Nothing was stored for this user.
        assertTrue(standIn.state.watchlist[user.id].isNullOrEmpty())
    }

    @Test
    fun continueWatchingResumesAndLongPressRemovesAfterConfirming() {
        synchronized(standIn.state) {
            // Worked: positions 65 and 30 show as Resume at 1:05 and 0:30.
            standIn.state.progress += Progress(user.id, "t-gilded-coast", null, 65, 6480)
            standIn.state.progress += Progress(user.id, "t-harmattan-tales", "e-harmattan-2", 30, 120)
        }
        val phone = start().waitFor("Continue Watching")
        // Newest first: the series' second episode, then the movie.
        val order = phone.texts().filter { it.startsWith("The Market") || it.startsWith("Resume at 1:05") }
        // The episode's entry is prefixed with The Market, and the movie's has no prefix.
        assertEquals(listOf("The Market · Resume at 0:30", "Resume at 1:05"), order)
        phone.longPress("Resume at 1:05")
        phone.tapInDialog("Cancel")
        // Cancel keeps the entry.
        assertTrue(phone.has("Resume at 1:05"))
        phone.longPress("Resume at 1:05")
        phone.tapInDialog("Remove")
        phone.waitFor { !phone.has("Resume at 1:05") }
        // Removal reaches standIn.state for the movie's progress.
        assertTrue(standIn.state.progress.none { it.userId == user.id && it.titleId == "t-gilded-coast" })
    }

    @Test
    fun aTicketTakenElsewhereShowsOnResumeWithPlayForReleasedEpisodesOnly() {
        val phone = start().waitFor("Harmattan Tales").tap("Harmattan Tales").waitFor("Buy ticket").replied()
        // An unreleased episode shows its release date instead of Play.
        assertTrue(phone.has("Out 2099-01-01"))
        // No ticket yet, so no episode offers Play.
        assertFalse(phone.has("Play"))
        // The ticket is added on the server while the page is open.
        synchronized(standIn.state) { standIn.state.grants += Grant(user.id, "t-harmattan-tales") }
        phone.controller.pause()
        // Pausing and then resuming makes the page read its ticket again.
        phone.controller.resume()
        // Play only on the two released episodes once the ticket shows.
        phone.waitFor { phone.has("Ticket active") && !phone.has("Buy ticket") && phone.texts().count { it == "Play" } == 2 }
    }
}
