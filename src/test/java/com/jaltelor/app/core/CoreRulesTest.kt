/*
 * Plain JVM unit tests, with no Robolectric, of rules that run without a screen: the resume point
 * at playback start, the Play account id, the classification patch and the draft built from a
 * classification.
 */
package com.jaltelor.app.core

import com.jaltelor.app.core.commerce.googlePlayAccountId
import com.jaltelor.app.core.network.dto.ClassificationDraft
import com.jaltelor.app.core.network.dto.ClassifiedIndustry
import com.jaltelor.app.core.network.dto.PlaybackSession
import com.jaltelor.app.core.network.dto.TitleClassification
import com.jaltelor.app.core.network.dto.classificationPatch
import com.jaltelor.app.core.player.loadPlaybackStartup
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class CoreRulesTest {
    @Test
    fun playbackStartupPrefersTheSessionsResumeAndNeverGoesNegative() = runBlocking {
        var resumeCalls = 0
        // The first lambda loads the session and the second is the fallback resume; the counter
        // proves the fallback is skipped when the session has a resume.
        val fromSession = loadPlaybackStartup({ PlaybackSession(resumeSeconds = 42) }, { resumeCalls++; 7 })
        assertEquals(42, fromSession.resumeSeconds)
        assertEquals(0, resumeCalls)
        assertEquals(7, loadPlaybackStartup({ PlaybackSession() }, { 7 }).resumeSeconds)
        // When the fallback fails, playback starts at 0 instead of failing.
        assertEquals(0, loadPlaybackStartup({ PlaybackSession() }, { throw IOException("down") }).resumeSeconds)
        // A negative resume from the session becomes 0 and does not fall back to the 7.
        assertEquals(0, loadPlaybackStartup({ PlaybackSession(resumeSeconds = -5) }, { 7 }).resumeSeconds)
        // An error from the session load goes to the caller; `runBlocking` is needed because
        // `assertThrows` takes a lambda that cannot suspend.
        assertThrows(IOException::class.java) { runBlocking { loadPlaybackStartup({ throw IOException("denied") }, { 7 }) } }
        // The test's value is that of `runBlocking`; this keeps it `Unit`, as JUnit needs a method
        // that returns nothing.
        Unit
    }

    @Test
    fun playAccountIdIsTheHashOfTheLowercasedId() {
        val id = googlePlayAccountId("User-42")
        assertEquals(googlePlayAccountId("user-42"), id)
        // 64 lowercase hex digits hold a 256-bit digest.
        assertTrue(id.matches(Regex("[0-9a-f]{64}")))
    }

    @Test
    fun classificationPatchSendsOnlyRealChanges() {
        val base = ClassificationDraft(genres = listOf("a", "b"), tags = listOf("x", "y"), ageRating = "PG", seriesComplete = false)
        // Tags in a new order count as no change, so the patch is empty.
        assertEquals(0, classificationPatch(base, base.copy(tags = listOf("y", "x")), isSeries = true).size)
        val patch = classificationPatch(
            base,
            base.copy(genres = listOf("b", "a"), tags = listOf("x"), ageRating = null, seriesComplete = true),
            isSeries = false,
        )
        // The genres in a new order do make a change, unlike tags; `seriesComplete` is left out
        // when the title isn't a series.
        assertEquals(listOf("genres", "tags", "ageRating"), patch.keys.toList())
        assertEquals(1, patch["tags"]!!.jsonArray.size)
        // A cleared rating is sent as JSON null, not left out.
        assertEquals(JsonNull, patch["ageRating"])
        assertTrue("seriesComplete" in classificationPatch(base, base.copy(seriesComplete = true), isSeries = true))
    }

    @Test
    fun draftFromClassificationKeepsOnlyManualIndustries() {
        val draft = ClassificationDraft.from(
            TitleClassification(industries = listOf(ClassifiedIndustry("nolly", source = "manual"), ClassifiedIndustry("auto1", source = "AUTO"))),
        )
        // Only the industry with source "manual" is kept, so a patch from the draft to itself is
        // empty.
        assertEquals(listOf("nolly"), draft.industries)
        assertEquals(0, classificationPatch(draft, draft, isSeries = false).size)
    }
}
