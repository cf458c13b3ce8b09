/*
 * MainActivity creates one AppContainer and provides it to everything below through
 * LocalAppContainer. JalteLorApp shows the splash first, then picks a screen from the session
 * phase collected from sessionStore. restore() runs once when the composition starts, so the
 * session loads while the splash animates. For any phase other than Loading, Locked or
 * RestoreFailed, AppNavHost builds the navigation graph. Its start destination and its bottom bar
 * depend on whether that phase is Authenticated. Screens receive their route arguments as strings
 * read from the back stack entry.
 */
package com.jaltelor.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.jaltelor.app.core.auth.SessionPhase
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.feature.admin.AdminMovieScreen
import com.jaltelor.app.ui.feature.admin.AdminScreen
import com.jaltelor.app.ui.feature.auth.LandingScreen
import com.jaltelor.app.ui.feature.auth.LockedScreen
import com.jaltelor.app.ui.feature.auth.LoginScreen
import com.jaltelor.app.ui.feature.auth.RegisterScreen
import com.jaltelor.app.ui.feature.auth.RestoreFailedScreen
import com.jaltelor.app.ui.feature.auth.VerifyEmailScreen
import com.jaltelor.app.ui.feature.home.HomeScreen
import com.jaltelor.app.ui.feature.search.SearchScreen
import com.jaltelor.app.ui.feature.title.TitleDetailScreen
import com.jaltelor.app.ui.feature.watchlist.WatchlistScreen
import com.jaltelor.app.ui.feature.checkout.CheckoutScreen
import com.jaltelor.app.ui.feature.watch.WatchScreen
import com.jaltelor.app.ui.feature.premieres.PremiereRoomScreen
import com.jaltelor.app.ui.feature.premieres.PremieresScreen
import com.jaltelor.app.ui.feature.tickets.TicketsScreen
import com.jaltelor.app.ui.feature.notifications.NotificationsScreen
import com.jaltelor.app.ui.feature.profile.CoinWalletScreen
import com.jaltelor.app.ui.feature.profile.ProfileScreen
import com.jaltelor.app.ui.feature.profile.PurchaseHistoryScreen
import com.jaltelor.app.ui.feature.settings.SettingsScreen
import com.jaltelor.app.ui.splash.AnimatedSplash
import com.jaltelor.app.ui.theme.CtColors
import com.jaltelor.app.ui.theme.JalteLorTheme

/** A FragmentActivity, because the biometric prompt needs one. */
class MainActivity : FragmentActivity() {
    /**
     * Android runs onCreate again each time the activity is recreated, so every recreation builds
     * a fresh container.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = AppContainer(this)
        setContent {
            // Composables below get the container from LocalAppContainer.current, as JalteLorApp
            // does, instead of taking it as a parameter.
            CompositionLocalProvider(LocalAppContainer provides container) {
                JalteLorTheme { JalteLorApp() }
            }
        }
    }
}

/**
 * One bottom bar entry. Its route must equal a route registered in the NavHost, because an entry
 * is selected only by string equality with the current destination's route.
 */
private data class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * The list order is the bar's order. These routes are also the only destinations where the bar
 * appears.
 */
private val tabs = listOf(
    Tab(Routes.HOME, "Home", Icons.Filled.Home),
    Tab(Routes.SEARCH, "Search", Icons.Filled.Search),
    Tab(Routes.TICKETS, "My Tickets", Icons.Filled.ConfirmationNumber),
    Tab(Routes.WATCHLIST, "My List", Icons.Filled.PlaylistPlay),
    Tab(Routes.PROFILE, "Profile", Icons.Filled.Person),
)

@Composable
fun JalteLorApp() {
    val container = LocalAppContainer.current
    /**
     * rememberSaveable keeps the flag in saved state, so recreating the activity does not replay
     * the splash.
     */
    var splashDone by rememberSaveable { mutableStateOf(false) }
    /**
     * The phase starts as Loading, and collection pauses while the lifecycle is below STARTED.
     */
    val phase by container.sessionStore.phase.collectAsStateWithLifecycle()
    // The session restores while the splash plays.
    LaunchedEffect(Unit) { container.sessionStore.restore() }
    /**
     * The base colour fills the screen behind the splash, the spinner and every other branch.
     */
    Box(Modifier.fillMaxSize().background(CtColors.bgBase)) {
        // The order of branches matters. The splash wins even when restore has already finished,
        // and the phase takes over only after the splash's callback sets splashDone.
        when {
            !splashDone -> AnimatedSplash { splashDone = true }
            // Reached only when the splash has ended but restore() is still waiting on the user
            // request.
            phase == SessionPhase.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = CtColors.brand)
            phase == SessionPhase.Locked -> LockedScreen()
            phase == SessionPhase.RestoreFailed -> RestoreFailedScreen()
            // A new NavHost when signing in or out, so the back stack never crosses the two.
            else -> key(phase is SessionPhase.Authenticated) { AppNavHost(phase is SessionPhase.Authenticated) }
        }
    }
}

@Composable
private fun AppNavHost(signedIn: Boolean) {
    // Created inside the key block, so a key change throws away this controller and its whole back
    // stack.
    val nav = rememberNavController()
    val current by nav.currentBackStackEntryAsState()
    // This is the destination's registered route string, compared with tab routes. It is null
    // before the graph sets its first destination, and a null route hides the bar.
    val route = current?.destination?.route
    Scaffold(
        containerColor = CtColors.bgBase,
        bottomBar = {
            if (signedIn && tabs.any { it.route == route }) NavigationBar(containerColor = CtColors.bgSidebar) {
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = route == tab.route,
                        onClick = {
                            nav.navigate(tab.route) {
                                // Popping to the start destination with saveState stops tab
                                // switches from piling up. It stores the stack of the tab being
                                // left, and restoreState brings back the chosen tab's stack.
                                // launchSingleTop keeps a reselected tab from stacking a second
                                // copy.
                                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = if (signedIn) Routes.HOME else Routes.LANDING, modifier = Modifier.padding(padding)) {
            composable(Routes.LANDING) { LandingScreen(nav) }
            composable(Routes.LOGIN) { LoginScreen(nav) }
            composable(Routes.REGISTER) { RegisterScreen(nav) }
            // A missing argument reaches the screen as an empty string because of orEmpty, not as
            // null.
            composable(Routes.VERIFY_EMAIL) { VerifyEmailScreen(nav, it.arguments?.getString("email").orEmpty()) }

            // Browse
            composable(Routes.HOME) { HomeScreen(nav) }
            composable(Routes.SEARCH) { SearchScreen(nav) }
            composable(Routes.WATCHLIST) { WatchlistScreen(nav) }
            // The same orEmpty fallback applies: a missing id gives the detail screen "".
            composable(Routes.TITLE) { TitleDetailScreen(nav, it.arguments?.getString("id").orEmpty()) }

            // Buy & watch
            composable(Routes.CHECKOUT) { CheckoutScreen(nav, it.arguments?.getString("id").orEmpty()) }
            // episode is declared nullable with a null default, so this route also matches without
            // an episode. WatchScreen then gets null, while id still falls back to "".
            composable(Routes.WATCH, arguments = listOf(navArgument("episode") { nullable = true; defaultValue = null })) {
                WatchScreen(nav, it.arguments?.getString("id").orEmpty(), it.arguments?.getString("episode"))
            }

            // Tickets & premieres
            composable(Routes.TICKETS) { TicketsScreen(nav) }
            composable(Routes.PREMIERES) { PremieresScreen(nav) }
            composable(Routes.PREMIERE_ROOM) { PremiereRoomScreen(nav, it.arguments?.getString("id").orEmpty()) }

            // Account
            composable(Routes.PROFILE) { ProfileScreen(nav) }
            composable(Routes.PURCHASES) { PurchaseHistoryScreen(nav) }
            composable(Routes.WALLET) { CoinWalletScreen(nav) }
            composable(Routes.NOTIFICATIONS) { NotificationsScreen(nav) }
            composable(Routes.SETTINGS) { SettingsScreen(nav) }

            // Admin
            composable(Routes.ADMIN) { AdminScreen(nav) }
            // id is declared nullable with a null default, so AdminMovieScreen can receive null.
            // The entry's savedStateHandle is passed through along with it.
            composable(Routes.ADMIN_MOVIE, arguments = listOf(navArgument("id") { nullable = true; defaultValue = null })) {
                AdminMovieScreen(nav, it.arguments?.getString("id"), it.savedStateHandle)
            }
        }
    }
}
