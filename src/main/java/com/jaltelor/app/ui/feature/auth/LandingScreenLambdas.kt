/*
 * Supplies the page content for the landing screen's pager: the page index passed to the lambda
 * picks an entry of LANDING_PANES, whose title is drawn above a dimmed, centred subtitle in a
 * centred column.
 */
package com.jaltelor.app.ui.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lambda is created once, when this object is first used, and kept in a private field.
 */
internal object LandingScreenLambdas {
    // Page content of the landing pager: title and subtitle of one pane.
    private val landingPage: @Composable PagerScope.(Int) -> Unit = { page ->
        val pane = LANDING_PANES[page]
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = pane.title,
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            // Centre alignment applies to each wrapped line of a longer subtitle, and the 65%
            // alpha keeps it below the title.
            Text(
                text = pane.subtitle,
                color = Color.White.copy(alpha = 0.65f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp,
            )
        }
    }

    /**
     * Each call returns that same stored instance.
     */
    fun getLandingPage(): @Composable PagerScope.(Int) -> Unit = landingPage
}
