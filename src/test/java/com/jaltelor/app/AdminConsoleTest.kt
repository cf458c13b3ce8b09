/*
 * Robolectric UI tests of the admin console: each test signs in as an admin, opens a tab, edits
 * movies, members or sales, and then checks both the screen and the records in standIn.state. The
 * helpers at the top reach into Compose by reflection. composeView finds the compose host in the
 * view tree, field reads a private field up the class chain, and nav combines the two to pull the
 * NavController out of the root composition's slot table, so a test can post the result the
 * classification sheet would. Data a test adds directly to standIn.state is written while holding
 * that object's lock. Names carry a nanoTime suffix so repeated tests never match each other's
 * rows.
 */
package com.jaltelor.app

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composition
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.navigation.NavController
import com.jaltelor.app.ui.feature.admin.parsePriceToMinor
import com.jaltelor.standin.Grant
import com.jaltelor.standin.Purchase
import com.jaltelor.standin.Title
import com.jaltelor.standin.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Depth-first search: returns the view itself if it is an AbstractComposeView, otherwise the first
 * match among its children in child order, and null for any leaf that isn't one.
 */
private fun View.composeView(): AbstractComposeView? =
    this as? AbstractComposeView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).composeView() } }

/**
 * Checks javaClass, then each superclass in turn, until one declares a field with this name, then
 * makes it accessible and reads it from this object. firstNotNullOf throws if no class in the
 * chain declares the field, so a renamed internal field fails loudly here.
 */
private fun Any.field(name: String): Any? = generateSequence<Class<*>>(javaClass) { it.superclass }
    .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }.get(this)

/**
 * The app's NavController, read from the root composition's slots, for the result the
 * classification sheet hands back through it.
 */
private fun Phone.nav(): NavController {
    // The compose host's composition; the !! throws if no compose view is attached under the decor
    // view yet.
    val composition = activity.window.decorView.composeView()!!.field("composition") as Composition
    // Internal path composition → original → slotTable → slots, the flat array of values the
    // composition remembers.
    val slots = composition.field("original")!!.field("slotTable")!!.field("slots") as Array<*>
    // A slot either is the NavController or holds one in a declared field. Fields that can't be
    // read are skipped through runCatching, and the final !! fails the test when no slot yields
    // one.
    return slots.firstNotNullOfOrNull { s ->
        s as? NavController ?: s?.javaClass?.declaredFields?.firstNotNullOfOrNull { f -> runCatching { f.isAccessible = true; f.get(s) as? NavController }.getOrNull() }
    }!!
}

/**
 * Returns the phone with the chosen tab (Movies by default) tapped, ready for the caller's next
 * waitFor.
 */
private fun Phone.openAdmin(tab: String = "Movies"): Phone {
    // Taps through the splash, as a viewer may: how long it plays here depends on the player.
    if (!has("Sign In")) nodes().firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
    signIn("admin@jaltelor.test", "Admin#2026")
    // The console is reached from Profile, and its entry is waited for before the tap because it
    // appears only once Profile has loaded.
    tap("Profile").waitFor("Admin console").tap("Admin console")
    // The tab label is waited for before tapping because it appears only after the console has
    // loaded.
    return waitFor(tab).tap(tab)
}

/**
 * Every Text string on the node, or an empty list when it has none.
 */
private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** The featured switch in the row that shows [title]. */
private fun Phone.featuredSwitch(title: String): SemanticsNode =
    nodes().first { title in it.texts() && it.config.getOrNull(SemanticsActions.OnClick) != null }
        .children.first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

/** Answers the system picker the editor opened with a file written here. */
private fun Phone.pick(name: String, bytes: ByteArray): Phone = pick(File.createTempFile("pick", name).apply { writeBytes(bytes); deleteOnExit() })

/**
 * The nanoTime suffix makes each call's title unique across tests sharing standIn.state. The lock
 * taken is standIn.state itself, the same one the tests hold.
 */
private fun addTitle(name: String) = Title(title = "$name ${System.nanoTime()}", overview = "For a test.", year = 2020)
    .also { synchronized(standIn.state) { standIn.state.titles += it } }

// A 1x1 PNG.
private val PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

@RunWith(RobolectricTestRunner::class)
class AdminConsoleTest {
    @get:Rule val closePhones = ClosePhones()

    @Test
    fun createMovieWithPosterShowsInList() {
        // The unique name lets single() below find exactly this title.
        val name = "Harbour Lights ${System.nanoTime()}"
        val phone = Phone.start().openAdmin().waitFor("Tickets")
        phone.tap("New movie").waitFor("Create movie")
        // The comma is dropped when the price is parsed: 1,500.25 naira becomes 150025 minor
        // units, which is checked below.
        phone.type("Title", name).type("Overview", "A lighthouse keeper's last winter.").type("Year", "2025").type("Price (₦)", "1,500.25")
        // The status line names PNG's byte count, so it shows that the whole picked file was read.
        phone.tap("Published").tap("Choose poster").pick("poster.png", PNG).waitFor("Poster uploaded (${PNG.size} bytes)")
        // Save gets up to 15 seconds to return to the console, and then the new name must appear
        // in the list.
        phone.tap("Save").waitFor("Admin console", seconds = 15).waitFor(name)
        // The row shows the poster, fetched from where it was uploaded.
        phone.waitFor { phone.nodes(merged = false).any { "Poster" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }
        // single throws if the title is missing or stored twice.
        val t = standIn.state.titles.single { it.title == name }
        assertEquals(150025L, t.priceMinor)
        assertEquals("published", t.status)
        // The bytes stored under the title's posterKey must equal the picked file byte for byte.
        assertTrue(standIn.state.uploads.getValue(t.posterKey!!).contentEquals(PNG))
        // The create is audited as movie.create against the new title's id.
        assertTrue(standIn.state.audit.any { it.action == "movie.create" && it.targetId == t.id })
    }

    @Test
    fun editorValidatesBeforeSaving() {
        val phone = Phone.start().openAdmin().tap("New movie").waitFor("Create movie")
        // Saving an empty form shows the title error first and stores nothing.
        phone.tap("Save").waitFor("Title is required.")
        // The letter in 12,3a makes the price invalid even though the other fields pass.
        phone.type("Title", "Bad Price").type("Overview", "x").type("Year", "2025").type("Price (₦)", "12,3a").tap("Save")
        phone.waitFor("Enter a valid price in naira (e.g. 2500 or 2500.50).")
        // A price of 0 is accepted, so the next error comes from Premiere having no showtime.
        phone.type("Price (₦)", "0").tap("Premiere").tap("Save")
        phone.waitFor("A premiere requires a showtime — enter it as YYYY-MM-DD HH:MM.")
        // None of the three Save attempts created a title.
        assertFalse(standIn.state.titles.any { it.title == "Bad Price" })
        // Exact minor units: half up on the third decimal, and no negatives.
        assertEquals(1235L, parsePriceToMinor("₦12.345"))
        assertNull(parsePriceToMinor("-1"))
    }

    @Test
    fun unsupportedFileFailsItsSlot() {
        val phone = Phone.start().openAdmin().tap("New movie").waitFor("Create movie")
        // A text file picked for the poster slot; the message names its detected type.
        phone.tap("Choose poster").pick("notes.txt", "hello".toByteArray())
        phone.waitFor("Unsupported image type (text/plain) — use JPG, PNG or WebP.")
    }

    @Test
    fun featuredSwitchSticksAfterReload() {
        val t = addTitle("Feature Me")
        val phone = Phone.start().openAdmin().waitFor(t.title)
        // The switch's click action is invoked directly, since the switch is found through its row
        // rather than by its own text.
        phone.featuredSwitch(t.title).config[SemanticsActions.OnClick].action!!()
        // t is the same object held in standIn.state, so the wait ends once the server has stored
        // the change.
        phone.waitFor { t.featured }
        // Going to Members and back reloads Movies, so the On state checked below comes from the
        // server rather than the switch's local state.
        phone.tap("Members").tap("Movies").waitFor(t.title)
        assertEquals(ToggleableState.On, phone.featuredSwitch(t.title).config[SemanticsProperties.ToggleableState])
    }

    @Test
    fun deleteShowsSoldTickets() {
        val t = addTitle("Gone Soon")
        // Two grants on this title make the dialog report 2 tickets sold.
        synchronized(standIn.state) { standIn.state.grants += listOf(Grant("u-viewer", t.id), Grant("u-admin", t.id)) }
        // Tapping the title opens its editor, where Delete movie appears.
        val phone = Phone.start().openAdmin().waitFor(t.title).tap(t.title).waitFor("Delete movie").tap("Delete movie")
        phone.tapInDialog("Delete").waitFor { phone.dialogTexts().any { it.startsWith("2 tickets had been sold") } }
        phone.tapInDialog("Done").waitFor("Admin console")
        // The title is gone from standIn.state, not just from the screen.
        assertFalse(standIn.state.titles.any { it.id == t.id })
    }

    @Test
    fun memberActionAfterConfirmChangesStateAndWritesActivity() {
        // nanoTime in both the email and the name, so searching the name matches only this member.
        val u = User(email = "mila${System.nanoTime()}@example.com", name = "Mila ${System.nanoTime()}", password = "x", emailVerified = true)
        synchronized(standIn.state) { standIn.state.users += u }
        val phone = Phone.start().openAdmin("Members")
        // The search has narrowed the list to this member before the tap.
        phone.type("Search members", u.name).waitFor(u.email) { phone.has(u.email) && phone.texts().count { it == "Suspend" } == 1 }.tap("Suspend")
        assertTrue(phone.dialogTexts().any { it.startsWith(u.name) })
        phone.tapInDialog("Cancel")
        // Cancel leaves the status untouched.
        assertEquals("active", u.status)
        // Confirm suspends the member, and the row's button turns into Reactivate.
        phone.tap("Suspend").tapInDialog("Confirm").waitFor("Reactivate")
        assertEquals("suspended", u.status)
        phone.tap("Reactivate").tapInDialog("Confirm").waitFor("Suspend")
        assertEquals("active", u.status)
        // The activity log lists user.suspend, and opening that entry shows the member's email.
        phone.tap("Activity").waitFor("user.suspend").tap("user.suspend").waitFor("email: ${u.email}")
    }

    @Test
    fun salesFilterByStatus() {
        // Money purchases stay pending here; the test marks one paid.
        val tag = System.nanoTime()
        // One paid and one pending purchase whose ids share the tag, so searching the tag shows
        // only these two.
        synchronized(standIn.state) {
            listOf("paid", "pending").forEach {
                standIn.state.purchases += Purchase("R-$it-$tag", "u-viewer", "t-gilded-coast", null, 250000, "NGN", it)
            }
        }
        val phone = Phone.start().openAdmin("Sales")
        // With no status filter the pending row is shown.
        phone.type("Search sales", "$tag").waitFor("R-pending-$tag")
        // A new filter empties the list while its page loads.
        phone.tap("Paid").waitFor { !phone.has("R-pending-$tag") && phone.has("R-paid-$tag") }
        // Each wait needs the other row gone and its own row shown, since the list is briefly
        // empty while a filter loads.
        phone.tap("Pending").waitFor { !phone.has("R-paid-$tag") && phone.has("R-pending-$tag") }
    }

    @Test
    fun classificationSaveMergesIntoUnsavedEdits() {
        // apply sets the genres on the object already stored in standIn.state.
        val t = addTitle("Merge Me").apply { genres = listOf("Drama") }
        // The form, with Delete movie, shows once the movie has loaded.
        val phone = Phone.start().openAdmin().waitFor(t.title).tap(t.title).waitFor("Delete movie")
        // The draft in the form, not saved.
        phone.type("Genres", "Drama, Comedy")
        // The classification sheet saved meanwhile: the server now has another genre.
        t.genres = listOf("Drama", "Noir")
        // Writing adminClassificationSaved into the current back-stack entry's savedStateHandle,
        // as the sheet would on its return, makes the form reload.
        phone.nav().currentBackStackEntry!!.savedStateHandle["adminClassificationSaved"] = 1
        // Worked: the server has Drama, Noir and the draft has Drama, Comedy. The result keeps the
        // server's order and appends the draft's new genre, giving Drama, Noir, Comedy.
        phone.waitFor("Drama, Noir, Comedy")
    }

    @Test
    fun unsavedEditsSurviveProcessDeath() {
        val t = addTitle("Keep Me")
        val phone = Phone.start().openAdmin().waitFor(t.title).tap(t.title).waitFor("Delete movie")
        // An edit that has not been saved.
        phone.type("Title", "Kept Draft")
        // The activity's state goes into the Bundle, and then the activity is torn down through
        // pause, stop and destroy.
        val saved = Bundle().also { phone.controller.saveInstanceState(it).pause().stop().destroy() }
        // A new activity starts from that Bundle, as it would after the process was killed.
        val again = Phone.start(saved)
        again.waitFor("Kept Draft", seconds = 15)
        // The restored screen is still the editor for the existing movie.
        assertTrue(again.has("Edit movie"))
    }
}
