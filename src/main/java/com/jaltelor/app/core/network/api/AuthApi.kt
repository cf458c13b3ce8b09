package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.AuthTokens
import com.jaltelor.app.core.network.dto.CurrentUser
import com.jaltelor.app.core.network.dto.GoogleNativeRequest
import com.jaltelor.app.core.network.dto.LoginRequest
import com.jaltelor.app.core.network.dto.RefreshRequest
import com.jaltelor.app.core.network.dto.RegisterRequest
import com.jaltelor.app.core.network.dto.RegisterResponse
import com.jaltelor.app.core.network.dto.VerifyEmailRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    /**
     * Tokens come back only when the account needs no email verification.
     */
    @POST("v1/auth/register")
    suspend fun register(@Body body: RegisterRequest): RegisterResponse

    @POST("v1/auth/login")
    suspend fun login(@Body body: LoginRequest): AuthTokens

    /**
     * A correct code signs the account in, so the reply carries tokens rather than a flag.
     */
    @POST("v1/auth/verify-email")
    suspend fun verifyEmail(@Body body: VerifyEmailRequest): AuthTokens

    @POST("v1/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): AuthTokens

    @POST("v1/auth/google")
    suspend fun google(@Body body: GoogleNativeRequest): AuthTokens

    @GET("v1/auth/me")
    suspend fun me(): CurrentUser
}
