package com.jaltelor.app.ui.feature.watch

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltelor.app.ui.theme.CtColors

/** Shown when the title doesn't have a video yet. */
@Composable
internal fun videoUnavailableContent(): @Composable (ColumnScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.VideocamOff,
        contentDescription = null,
        modifier = Modifier.size(48.dp),
        tint = CtColors.textSecondary,
    )
    Text(
        text = "Not available yet",
        color = Color.White,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
    Text(
        text = "This title doesn't have a video yet. Check back soon.",
        color = CtColors.textSecondary,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        lineHeight = 18.sp,
    )
}
