package com.jaltelor.app.ui.feature.admin

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Streams a `content://` URI straight from the ContentResolver into the HTTP socket — the file
 * is never copied to app storage and never buffered whole in memory. [onProgress] reports how
 * much of [contentLength] has been written so far.
 */
internal class ContentUriRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val mediaType: MediaType,
    private val length: Long,
    private val onProgress: (Float) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType = mediaType

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        // 256 KiB per read keeps memory fixed for any file size.
        val buffer = ByteArray(256 * 1024)
        var written = 0L
        val stream = resolver.openInputStream(uri)
            ?: throw IOException("Could not open the selected file.")
        stream.use { input ->
            var read = input.read(buffer)
            while (read != -1) {
                // Only the bytes actually read are sent; the last read is usually partial.
                sink.write(buffer, 0, read)
                written += read
                // Length -1 (unknown) or 0 skips progress, so there is no division by zero; 512
                // KiB of 2 MiB reports 0.25.
                if (length > 0) onProgress(written.toFloat() / length.toFloat())
                read = input.read(buffer)
            }
        }
    }

    // The body reports progress while streaming, so it must not be written more than once.
    override fun isOneShot(): Boolean = true
}
