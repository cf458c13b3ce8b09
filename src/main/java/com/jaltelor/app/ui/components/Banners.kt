/*
 * Two public banners each pick a colour and hand it to one private Banner, which draws a
 * full-width rounded box with a translucent fill, a stronger border in the same hue and white
 * text.
 */
package com.jaltelor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltelor.app.ui.theme.CtColors

/** Error banner — a brand-tinted surface with a stronger border and a white
    message line. */
@Composable
fun ErrorBanner(message: String, modifier: Modifier = Modifier) {
    // The fill's 0.25 alpha is half the border's 0.5, which makes the edge read stronger than the
    // surface.
    Banner(
        message = message,
        fill = CtColors.brand.copy(alpha = 0.25f),
        borderColor = CtColors.brand.copy(alpha = 0.5f),
        modifier = modifier,
    )
}

/** Success banner — same pattern in a green. */
@Composable
fun SuccessBanner(message: String, modifier: Modifier = Modifier) {
    val okGreen = Color(0xFF22C55E)
    Banner(
        message = message,
        fill = okGreen.copy(alpha = 0.22f),
        borderColor = okGreen.copy(alpha = 0.5f),
        modifier = modifier,
    )
}

@Composable
private fun Banner(message: String, fill: Color, borderColor: Color, modifier: Modifier) {
    // One shape is shared so the fill's corners match the border's.
    val shape = RoundedCornerShape(10.dp)
    // The caller's modifier comes first, so its outer spacing sits outside the banner. Background
    // and border come before padding, so they cover the whole padded area while the padding insets
    // only the text.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(fill, shape)
            .border(1.dp, borderColor, shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(text = message, color = Color.White, fontSize = 15.sp)
    }
}
