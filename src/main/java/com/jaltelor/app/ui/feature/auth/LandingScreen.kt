/*
 * Shows the first screen a signed-out viewer sees: the logo, a swipeable strip of pitch panes and
 * three ways in. Create Account and Sign In only navigate to their routes. The Google button signs
 * in on this screen through signInWithGoogle, and its String? result becomes the error banner when
 * it is not null. The click handler and the layout share two pieces of remembered state, error and
 * googleLoading. The handler clears the error and sets loading before it launches, and the
 * coroutine clears loading when the call returns.
 */
package com.jaltelor.app.ui.feature.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jaltelor.app.R
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.PrimaryButton
import kotlinx.coroutines.launch

/**
 * Text for one landing pager page; page index n shows the pane at position n of LANDING_PANES.
 */
data class LandingPane(val title: String, val subtitle: String)

/**
 * The list order is the swipe order and the list size is the page count, so adding a pane adds a
 * page with no other change.
 */
val LANDING_PANES = listOf(
    LandingPane("Premieres, live", "Watch new films the moment they premiere, and chat with everyone watching."),
    LandingPane("One ticket, one film", "Buy a ticket for the titles you want. No subscription."),
    LandingPane("Pick up where you left off", "Your place is kept on every device you sign in on."),
)

@Composable
fun LandingScreen(nav: NavController) {
    val c = LocalAppContainer.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * The page count is read from LANDING_PANES itself, so every index the pager passes to the
     * page lambda is a valid lookup.
     */
    val pager = rememberPagerState { LANDING_PANES.size }
    var error by remember { mutableStateOf<String?>(null) }
    /**
     * True while a Google sign-in runs; it disables the button so a second tap cannot start a
     * parallel attempt.
     */
    var googleLoading by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This spacer and the one below have equal weight, so they split the leftover height
            // evenly and centre the logo and pager above the button group.
            Spacer(Modifier.weight(1f))
            Image(painterResource(R.drawable.c_logo), contentDescription = "Jaltelor", Modifier.size(88.dp))
            HorizontalPager(pager, Modifier.fillMaxWidth().height(150.dp), pageContent = LandingScreenLambdas.getLandingPage())
            Spacer(Modifier.weight(1f))
            error?.let { ErrorBanner(it) }
            PrimaryButton("Create Account", onClick = { nav.navigate(Routes.REGISTER) })
            GlassButton("Sign In", { nav.navigate(Routes.LOGIN) })
            // The old error is cleared before the attempt, and it stays null if the call returns
            // null.
            GoogleAuthButton(onClick = {
                error = null; googleLoading = true
                scope.launch { error = signInWithGoogle(context, c); googleLoading = false }
            }, enabled = !googleLoading, loading = googleLoading)
        }
    }
}
