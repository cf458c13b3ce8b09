/*
 * Builds the Retrofit instance and the OkHttp clients that the APIs use. errorInterceptor turns
 * every non-2xx reply into ApiException. authorizedHttpClient layers a bearer-token interceptor,
 * errorInterceptor and a refreshing authenticator on a base client. Because errorInterceptor is an
 * application interceptor, it sees a reply only after the authenticator's retry. A 401 therefore
 * reaches callers as ApiException only when the refresh did not recover.
 */
package com.jaltelor.app.core.network

import com.jaltelor.app.core.auth.TokenStore
import com.jaltelor.app.core.di.AppConfig
import com.jaltelor.app.core.network.api.AuthApi
import com.jaltelor.app.core.network.dto.RefreshRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit

/** Unknown keys are skipped, so a newer server never breaks decoding. */
val ApiJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

/**
 * Every API built here decodes with ApiJson against AppConfig.apiBaseUrl.
 */
fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl(AppConfig.apiBaseUrl)
    .client(client)
    .addConverterFactory(ApiJson.asConverterFactory("application/json".toMediaType()))
    .build()

/** Turns every non-2xx reply into [ApiException] with the server's message. */
private val errorInterceptor = Interceptor { chain ->
    val response = chain.proceed(chain.request())
    // A 2xx reply passes through untouched, with its body still open for the converter.
    if (response.isSuccessful) return@Interceptor response
    // The body must be read before close(), which releases the connection.
    val text = response.body?.string().orEmpty()
    response.close()
    // Only a top-level "message" string is used. Invalid JSON, a non-object or a missing key give
    // null. For example, a 409 with {"message":"Email taken"} yields ApiException(409, "Email
    // taken").
    val message = runCatching { ApiJson.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content }.getOrNull()
    // A blank or absent message gives "Request failed (409). Try again." for a 409.
    throw ApiException(response.code, message?.ifBlank { null } ?: "Request failed (${response.code}). Try again.")
}

/**
 * The timeouts apply to every client derived from this one through newBuilder().
 */
fun baseHttpClient(): OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .build()

/**
 * Adds the access token to each request; a 401 refreshes the tokens once and repeats the
 * request, and a failed refresh calls [onSignedOut].
 */
fun authorizedHttpClient(base: OkHttpClient, tokens: TokenStore, onSignedOut: () -> Unit): OkHttpClient {
    // This client has no token interceptor and no authenticator, so a rejected refresh throws
    // ApiException instead of re-entering the authenticator.
    val refreshApi = retrofit(base.newBuilder().addInterceptor(errorInterceptor).build()).create(AuthApi::class.java)
    val authenticator = Authenticator { _, response ->
        // Only one retry: a second 401 after a refresh means the session is gone.
        if (response.priorResponse != null) return@Authenticator null
        // Returning null hands the 401 on, where errorInterceptor turns it into ApiException.
        val refresh = tokens.refreshToken ?: return@Authenticator null
        // Locking on the shared TokenStore lets only one OkHttp thread refresh at a time.
        synchronized(tokens) {
            val sent = response.request.header("Authorization")
            // Another request may have refreshed meanwhile; reuse its token.
            val current = tokens.accessToken
            // A stored token that differs from the one sent means another thread has already
            // refreshed, so the request is retried with the stored token.
            if (current != null && sent != "Bearer $current") {
                return@Authenticator response.request.newBuilder().header("Authorization", "Bearer $current").build()
            }
            // runBlocking is used because the authenticator runs synchronously on OkHttp's thread.
            // Any failure becomes null, whether a network error or ApiException.
            val fresh = runCatching { runBlocking { refreshApi.refresh(RefreshRequest(refresh)) } }.getOrNull()
            if (fresh == null) {
                tokens.clear()
                onSignedOut()
                return@Authenticator null
            }
            tokens.save(fresh)
            response.request.newBuilder().header("Authorization", "Bearer ${fresh.accessToken}").build()
        }
    }
    return base.newBuilder()
        .addInterceptor { chain ->
            val token = tokens.accessToken
            val request = chain.request()
            // Without a stored token, the request goes out unchanged.
            chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
        }
        .addInterceptor(errorInterceptor)
        .authenticator(authenticator)
        .build()
}
