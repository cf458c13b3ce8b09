package com.jaltelor.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.jaltelor.standin.StandIn
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import java.io.File
import java.time.Duration

/** The phone's screen and finger for tests and the start command: walks Compose's semantics tree. */
class Phone(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()

    fun idle(frames: Int = 10) = repeat(frames) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)) }

    private fun root(): ViewRootForTest? = find(activity.window.decorView)

    /** The open dialog's root: a dialog draws in a window of its own. */
    private fun dialogRoot(): ViewRootForTest? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.let { find(it.decorView) }

    private fun find(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    fun nodes(merged: Boolean = true, root: ViewRootForTest? = root()): List<SemanticsNode> {
        val r = root ?: return emptyList()
        // Nothing draws the window here, and lazy lists only make their items while laying out.
        r.measureAndLayoutForTest()
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        walk(if (merged) r.semanticsOwner.rootSemanticsNode else r.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
            .map(AnnotatedString::text)

    /** Every text now on screen, in drawing order. */
    fun texts(): List<String> = nodes(merged = false).flatMap(::texts)

    fun has(text: String) = texts().any { it == text }

    fun dialogTexts(): List<String> = nodes(merged = false, root = dialogRoot()).flatMap(::texts)

    fun tapInDialog(text: String): Phone = apply {
        waitFor(text) { text in dialogTexts() }
        nodes(root = dialogRoot()).first { text in texts(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Idles until [text] shows (or [condition] holds), at most [seconds] of real time. */
    fun waitFor(text: String? = null, seconds: Long = 30, condition: () -> Boolean = { text != null && has(text) }): Phone {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) error("timed out waiting for ${text ?: "condition"}; on screen: ${texts()}")
            idle(5); Thread.sleep(10)
        }
        idle()
        return this
    }

    private fun node(text: String): SemanticsNode =
        nodes().lastOrNull { n -> texts(n).any { it == text } } ?: nodes().lastOrNull { n -> texts(n).any { text in it } }
            ?: error("no '$text' on screen: ${texts()}")

    private fun clickable(text: String): SemanticsNode {
        var n: SemanticsNode? = node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n ?: error("'$text' can't be tapped")
    }

    fun tap(text: String): Phone = apply { clickable(text).config[SemanticsActions.OnClick].action!!(); idle() }

    fun longPress(text: String): Phone = apply {
        var n: SemanticsNode? = node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.OnLongClick) == null) n = n.parent
        (n ?: error("'$text' has no long press")).config[SemanticsActions.OnLongClick].action!!(); idle()
    }

    /** Types into the field labelled [label]: the field holding the label, or the next field after it. */
    fun type(label: String, value: String): Phone = apply {
        val all = nodes(merged = true)
        val field = all.firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null && label in texts(it) }
            ?: all.drop(all.indexOfFirst { label in texts(it) }.also { require(it >= 0) { "no field '$label': ${texts()}" } })
                .first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(value)); idle()
    }

    fun isEnabled(text: String): Boolean = clickable(text).config.getOrNull(SemanticsProperties.Disabled) == null

    fun back(): Phone = apply { activity.onBackPressedDispatcher.onBackPressed(); idle() }

    /** A PNG of the screen (needs Robolectric's native graphics mode). */
    fun shot(file: File): File {
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        /** Starts MainActivity against the shared stand-in and waits out the splash. */
        private val open = mutableListOf<Phone>()

        /** Closes every phone still open and lets their last frames run. */
        fun closeAll() {
            open.forEach { runCatching { it.controller.pause().stop().destroy() } }
            if (open.isNotEmpty()) open.last().idle(30)
            open.clear()
        }

        fun start(): Phone {
            StandIn.shared
            // This phone has no credential service, like a device without a credential provider:
            // Robolectric's own would take Google sign-in requests and never answer.
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            return Phone(Robolectric.buildActivity(MainActivity::class.java).setup()).also { open += it; it.idle() }
        }
    }
}

val standIn: StandIn get() = StandIn.shared

/**
 * Closes the test's phones while its Robolectric world still stands: Compose work still queued when
 * that world is reset stalls every later test in the JVM.
 */
class ClosePhones : TestWatcher() {
    override fun finished(description: Description) = Phone.closeAll()
}

/** Signs in through the login screen as a seeded account. */
fun Phone.signIn(email: String = "viewer@jaltelor.test", password: String = "Viewer#2026"): Phone {
    waitFor("Sign In").tap("Sign In")
    waitFor("Welcome back")
    type("Email", email).type("Password", password).tap("Sign In")
    return waitFor("Home", seconds = 15)
}
