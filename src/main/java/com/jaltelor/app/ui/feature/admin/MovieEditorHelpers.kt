package com.jaltelor.app.ui.feature.admin

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.jaltelor.app.core.network.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.add
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle

val VIDEO_TYPES = setOf("video/mp4", "video/quicktime", "video/webm")
val IMAGE_TYPES = setOf("image/jpeg", "image/png", "image/webp")

// Strict, so a day like 2026-02-30 is refused rather than moved to the month's end.
private val LOCAL_INPUT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm").withResolverStyle(ResolverStyle.STRICT)

/** "YYYY-MM-DD HH:MM" in the device's zone as an ISO instant; null when it does not parse. */
fun parseLocalToIso(text: String): String? = try {
    LocalDateTime.parse(text.trim(), LOCAL_INPUT).atZone(ZoneId.systemDefault()).toInstant().toString()
} catch (_: DateTimeParseException) {
    null
}

/** An ISO instant (with Z or an offset) as "YYYY-MM-DD HH:MM" in the device's zone; blank when absent or unreadable. */
fun isoToLocalInput(iso: String?): String = iso?.let {
    runCatching { Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(it)).atZone(ZoneId.systemDefault()).format(LOCAL_INPUT) }.getOrNull()
}.orEmpty()

/** The provider's type for the file, else the one its name's extension stands for. */
suspend fun resolveContentType(resolver: ContentResolver, uri: Uri): String? = withContext(Dispatchers.IO) {
    resolver.getType(uri) ?: uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.isNotEmpty() }
        ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
}

/** The file's size in bytes, or -1 when unknown (the upload then reports no progress). */
suspend fun queryFileSize(resolver: ContentResolver, uri: Uri): Long = withContext(Dispatchers.IO) {
    runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
        } ?: resolver.openFileDescriptor(uri, "r")?.use { it.statSize }
    }.getOrNull() ?: -1L
}

/**
 * The editor's fields as the PATCH body, under the create call's wire names. Blank optional text
 * and missing keys go as explicit nulls, which clear them; a null genres or categories leaves that
 * field out, so the server keeps its value.
 */
fun buildPatchBody(
    title: String,
    type: String,
    year: Int,
    tagline: String,
    overview: String,
    genres: List<String>?,
    cast: List<String>,
    director: String,
    categories: List<String>?,
    maturity: String,
    durationMin: Int?,
    price: Long,
    videoKey: String?,
    posterKey: String?,
    heroKey: String?,
    status: String,
    isPremiere: Boolean,
    premiereAt: String?,
): JsonObject = buildJsonObject {
    put("title", title.trim())
    put("type", type)
    put("year", year)
    put("tagline", tagline.trim().ifBlank { null })
    put("overview", overview.trim())
    genres?.let { g -> putJsonArray("genres") { g.forEach { add(it) } } }
    putJsonArray("cast") { cast.forEach { add(it) } }
    put("director", director.trim().ifBlank { null })
    categories?.let { c -> putJsonArray("categories") { c.forEach { add(it) } } }
    put("rating", maturity.trim().ifBlank { null })
    put("durationMin", durationMin)
    put("price", price)
    put("videoKey", videoKey)
    put("posterKey", posterKey)
    put("heroKey", heroKey)
    put("status", status)
    put("isPremiere", isPremiere)
    put("premiereAt", premiereAt)
}

/** The server's own message; a plain one when it could not be reached; else the error's text. */
fun Exception.adminFriendlyMessage(): String = when (this) {
    is ApiException -> userMessage
    is UnknownHostException, is SocketException, is InterruptedIOException -> "Can't reach the server. Check your connection and try again."
    else -> message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Try again."
}
