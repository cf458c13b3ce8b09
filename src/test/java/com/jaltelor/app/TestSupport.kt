package com.jaltelor.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioTrack
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.toSize
import com.jaltelor.standin.StandIn
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import java.io.File
import java.time.Duration
import kotlin.math.hypot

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

    /**
     * The screen's texts, then an open dialog's under "dialog:", as `show` prints them: a disabled
     * control's text marked, and a switch's state after its caption.
     */
    fun screen(): List<String> = listOfNotNull(root(), dialogRoot()).flatMapIndexed { i, r ->
        val captions = captions(r)
        listOfNotNull("dialog:".takeIf { i > 0 }) + nodes(merged = false, root = r).filter { texts(it).isNotEmpty() }.map { n ->
            texts(n).joinToString(" ") + (if (clickOf(n)?.config?.contains(SemanticsProperties.Disabled) == true) " (disabled)" else "") +
                captions.filter { it.first.id == n.id }.joinToString("") { if (it.second.isOn()) " [on]" else " [off]" }
        }
    }

    fun tapInDialog(text: String): Phone = waitFor(text) { text in dialogTexts() }.tap(text)

    /**
     * Idles until no other thread runs a request (OkHttp names a thread after the call it runs) or
     * code of the app's, such as an image load, so every reply has landed.
     */
    fun replied(): Phone = waitFor("replies") {
        Thread.getAllStackTraces().none { (t, stack) ->
            t != Thread.currentThread() && (t.name.startsWith("OkHttp http") || stack.any { it.className.startsWith("com.jaltelor.app") })
        }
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

    /** The open dialog's root when one shows, else the screen's: a finger meets the dialog first. */
    private fun top(): ViewRootForTest? = dialogRoot() ?: root()

    /** The node showing [text]: the [nth] counted from the top, else the last. */
    private fun node(text: String, nth: Int? = null): SemanticsNode {
        val all = nodes(merged = false, root = top())
        val found = all.filter { n -> texts(n).any { it == text } }.ifEmpty { all.filter { n -> texts(n).any { text in it } } }
        return (if (nth == null) found.lastOrNull() else found.sortedBy { it.positionInRoot.y }.getOrNull(nth - 1))
            ?: error("no '$text' on screen: ${texts()}")
    }

    private fun clickOf(n: SemanticsNode): SemanticsNode? = generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun clickable(text: String): SemanticsNode = clickOf(node(text)) ?: error("'$text' can't be tapped")

    /** Where a node lies, scrolled out of view or not. */
    private val SemanticsNode.box get() = Rect(positionInRoot, size.toSize())

    /** How far apart two nodes are; 0 where they touch. */
    private fun gap(a: SemanticsNode, b: SemanticsNode): Float {
        val r = a.box
        val s = b.box
        return hypot(maxOf(0f, r.left - s.right, s.left - r.right), maxOf(0f, r.top - s.bottom, s.top - r.bottom))
    }

    /** Each switch with its caption: the nearest text on its line or under it that no other control claims. */
    private fun captions(r: ViewRootForTest?): List<Pair<SemanticsNode, SemanticsNode>> {
        val all = nodes(merged = false, root = r)
        return all.filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .mapNotNull { s ->
                val b = s.box
                val around = generateSequence(s) { it.parent }.map { it.id }.toSet()
                all.filter { t ->
                    val c = t.box
                    texts(t).isNotEmpty() && (clickOf(t)?.id ?: s.id) in around &&
                        (c.top < b.bottom && c.bottom > b.top || c.left >= b.left && c.right <= b.right)
                }.minByOrNull { gap(it, s) }?.let { it to s }
            }
    }

    private fun switchNear(n: SemanticsNode): SemanticsNode? = captions(top()).map { it.second }.minByOrNull { gap(it, n) }

    private fun SemanticsNode.isOn() = config[SemanticsProperties.ToggleableState] == ToggleableState.On

    /** Whether the switch nearest to [label] is on. */
    fun isOn(label: String): Boolean = switchNear(node(label))?.isOn() == true

    /**
     * Taps [text], the [nth] counted from the top if given. A switch's caption, or a label with no
     * click of its own, toggles the switch nearest to it. A finger can't press a disabled control.
     */
    fun tap(text: String, nth: Int? = null): Phone = apply {
        val n = node(text, nth)
        val target = captions(top()).firstOrNull { it.first.id == n.id }?.second ?: clickOf(n) ?: switchNear(n) ?: error("'$text' can't be tapped")
        if (target.config.contains(SemanticsProperties.Disabled)) println("! '$text' is disabled") else target.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun longPress(text: String): Phone = apply {
        val n = generateSequence(node(text)) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnLongClick) != null }
        (n ?: error("'$text' has no long press")).config[SemanticsActions.OnLongClick].action!!(); idle()
    }

    /** Types into the field labelled [label]: the field holding the label, or the next field after it. */
    fun type(label: String, value: String): Phone = apply {
        val all = nodes(merged = true, root = top())
        val field = all.firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null && label in texts(it) }
            ?: all.drop(all.indexOfFirst { label in texts(it) }.also { require(it >= 0) { "no field '$label': ${texts()}" } })
                .first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(value)); idle()
    }

    fun isEnabled(text: String): Boolean = clickable(text).config.getOrNull(SemanticsProperties.Disabled) == null

    /** Answers the system file picker that is open with [file] of this machine. */
    fun pick(file: File): Phone = apply {
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("no file picker is open")
        require(request.intent.action == Intent.ACTION_GET_CONTENT) { "no file picker is open" }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** Answers the open unlock prompt as its sensor would: the check passes, or the user cancels it. */
    fun sensor(pass: Boolean): Phone = apply {
        when {
            ShadowBiometricPrompt.getCurrentPrompt() == null -> println("! no unlock prompt is open")
            pass -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            else -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "Unlock cancelled")
        }
        idle()
    }

    /** A vertical drag over a third of the screen's height, on its left or right half. */
    fun drag(left: Boolean, up: Boolean): Phone = apply {
        val v = root()!!.view
        val x = v.width * (if (left) 0.25f else 0.75f)
        val from = v.height * (if (up) 4 else 2) / 6f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) {
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, from + (if (up) -step else step) * v.height / 30f, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
            idle(1)
        }
        send(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 10)
        idle()
    }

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
        /** The phones this test started. */
        private val open = mutableListOf<Phone>()

        /**
         * Closes every phone still open and lets their last replies and frames run: one landing after
         * the Robolectric world is reset posts to a queue that is dropped, and Compose's UI dispatcher,
         * shared by every test in the JVM, then waits for it forever.
         */
        fun closeAll() {
            open.forEach { runCatching { it.controller.pause().stop().destroy() } }
            if (open.isNotEmpty()) open.last().replied().idle(30)
            open.clear()
        }

        /** Starts MainActivity against the shared stand-in, from [saved] state when the process comes back after its death. */
        fun start(saved: Bundle? = null): Phone {
            StandIn.shared
            // This phone has no credential service, like a device without a credential provider:
            // Robolectric's own would take Google sign-in requests and never answer.
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            useNetwork(ConnectivityManager.TYPE_WIFI)
            val controller = Robolectric.buildActivity(MainActivity::class.java)
            return Phone(if (saved == null) controller.setup() else controller.setup(saved)).also { open += it; it.idle() }
        }
    }
}

val standIn: StandIn get() = StandIn.shared

/** Puts the phone on a network of [type]: Wi-Fi is unmetered, mobile data metered. */
fun useNetwork(type: Int) = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    .let { shadowOf(it).setActiveNetworkInfo(it.getNetworkInfo(type)) }

/** Closes the test's phones while its Robolectric world still stands (see [Phone.closeAll]). */
class ClosePhones : TestWatcher() {
    override fun finished(description: Description) = Phone.closeAll()
}

/**
 * The phone's speaker (registered in robolectric.properties). Robolectric's counts every frame it is
 * handed as played at once, so a movie could end between two frames of the screen; this one plays
 * them at the track's sample rate by Robolectric's clock, and holds still while paused or run dry.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var played = 0L
    private var since: Long? = null

    private fun head(): Long {
        val start = since ?: return played
        val now = SystemClock.uptimeMillis()
        val due = played + (now - start) * track.sampleRate / 1000
        val received = super.getPlaybackHeadPosition().toLong()
        if (due <= received) return due
        played = received; since = now
        return received
    }

    @Implementation override fun play() { played = head(); super.play(); since = SystemClock.uptimeMillis() }

    @Implementation protected fun pause() { played = head(); since = null; Shadow.directlyOn<Any, AudioTrack>(track, AudioTrack::class.java, "pause") }

    @Implementation override fun getPlaybackHeadPosition(): Int = head().toInt()
}

/** Signs in through the login screen as a seeded account. */
fun Phone.signIn(email: String = "viewer@jaltelor.test", password: String = "Viewer#2026"): Phone {
    waitFor("Sign In").tap("Sign In")
    waitFor("Welcome back")
    type("Email", email).type("Password", password).tap("Sign In")
    return waitFor("Home", seconds = 15)
}
