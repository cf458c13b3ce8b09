package com.jaltelor.app.core.di

/**
 * App-wide configuration values.
 */
object AppConfig {
    /**
     * Backend API base, always ending in a single slash. The system property jaltelor.apiBaseUrl
     * points it elsewhere, e.g. at a local stand-in.
     */
    val apiBaseUrl: String = (System.getProperty("jaltelor.apiBaseUrl") ?: "https://api.streaming.example").trimEnd('/') + "/"

    /** Google OAuth Web client ID used as the serverClientId for native sign-in. */
    const val GOOGLE_SERVER_CLIENT_ID: String = "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com"
}
