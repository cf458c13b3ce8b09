/*
 * Loads poster images over the network and shows them as 2:3 tiles. rememberRemoteImage runs a
 * producer keyed on the URL. It fetches the bytes with the container's media HTTP client on the IO
 * dispatcher and decodes them to a bitmap. PosterTile draws that bitmap once it is non-null and
 * shows the title text until then.
 */
package com.jaltelor.app.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Fetches and decodes an image; null while loading, for no URL, or when it fails. */
@Composable
fun rememberRemoteImage(url: String?): ImageBitmap? {
    val client = LocalAppContainer.current.mediaHttpClient
    // produceState restarts its producer whenever url changes, which cancels any fetch still
    // running for the old URL.
    val image by produceState<ImageBitmap?>(null, url) {
        if (url.isNullOrBlank()) return@produceState
        // execute() blocks, so the call runs on the IO dispatcher rather than the main thread.
        value = withContext(Dispatchers.IO) {
            // Any exception from the request, the read or the decode becomes null instead of
            // escaping into composition. decodeByteArray also returns null when the bytes are not
            // an image.
            runCatching {
                // use closes the response, and its body with it, once the bytes are read.
                client.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    r.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.asImageBitmap()
                }
            }.getOrNull()
        }
    }
    return image
}

/** A 2:3 poster; the title shows in its place until an image loads, or when there is none. */
@Composable
fun PosterTile(titleId: String, title: String, posterUrl: String?, width: Dp, onClick: () -> Unit) {
    val image = rememberRemoteImage(posterUrl)
    Column(Modifier.width(width)) {
        // Clipping before liquidGlass and clickable keeps the glass fill and the click ripple
        // inside the rounded corners.
        Box(
            Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)).liquidGlass(12.dp).clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            if (image != null) Image(image, contentDescription = title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else Text(title, Modifier.padding(8.dp), color = CtColors.textPrimary, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
    }
}
