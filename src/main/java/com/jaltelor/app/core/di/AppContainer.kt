/*
 * Builds the app's shared dependencies once: a token store, a plain HTTP client, an authorised
 * client made from it, one Retrofit implementation per API interface, the session store and the
 * billing manager. Work is launched on one main-thread scope. The declaration order matters
 * because later properties read earlier ones.
 */
package com.jaltelor.app.core.di

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.jaltelor.app.core.auth.SessionStore
import com.jaltelor.app.core.auth.TokenStore
import com.jaltelor.app.core.commerce.GooglePlayBillingManager
import com.jaltelor.app.core.network.api.AdminApi
import com.jaltelor.app.core.network.api.AuthApi
import com.jaltelor.app.core.network.api.CatalogueApi
import com.jaltelor.app.core.network.api.CommerceApi
import com.jaltelor.app.core.network.api.NotificationsApi
import com.jaltelor.app.core.network.api.PlaybackApi
import com.jaltelor.app.core.network.api.PremieresApi
import com.jaltelor.app.core.network.api.SessionsApi
import com.jaltelor.app.core.network.api.UserApi
import com.jaltelor.app.core.network.api.WatchlistApi
import com.jaltelor.app.core.network.authorizedHttpClient
import com.jaltelor.app.core.network.baseHttpClient
import com.jaltelor.app.core.network.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import retrofit2.create

/** Provides the [AppContainer] to composables; must be supplied below MainActivity's setContent. */
val LocalAppContainer: ProvidableCompositionLocal<AppContainer> = staticCompositionLocalOf<AppContainer> {
    // Thrown only when a composable reads the local without a container provided above it.
    error("AppContainer not provided — access it below MainActivity's setContent")
}

/** One client and one instance of each API for the whole app. */
class AppContainer(context: Context) {
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed child from cancelling the rest, and Main.immediate runs work
     * at once when already on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val tokenStore = TokenStore(appContext)
    private val baseClient = baseHttpClient()
    /**
     * sessionStore is assigned further down, so this callback must not run before construction
     * finishes.
     */
    private val client = authorizedHttpClient(baseClient, tokenStore) { sessionStore.signedOut() }
    /**
     * Every API below uses the token-bearing client; only mediaHttpClient uses the plain one.
     */
    private val api = retrofit(client)

    /** Streams and media files: no API token, the URLs carry their own session. */
    val mediaHttpClient = baseClient

    val authApi: AuthApi = api.create()
    val catalogueApi: CatalogueApi = api.create()
    val playbackApi: PlaybackApi = api.create()
    val commerceApi: CommerceApi = api.create()
    val premieresApi: PremieresApi = api.create()
    val watchlistApi: WatchlistApi = api.create()
    val notificationsApi: NotificationsApi = api.create()
    val adminApi: AdminApi = api.create()
    val userApi: UserApi = api.create()
    val sessionsApi: SessionsApi = api.create()

    /**
     * Declared after authApi because it takes that instance.
     */
    val sessionStore = SessionStore(tokenStore, authApi)

    /**
     * The lambda reads userId at each call, so billing follows sign-in and sign-out.
     */
    val googlePlayBilling = GooglePlayBillingManager(appContext, scope, commerceApi) { sessionStore.userId }
}
