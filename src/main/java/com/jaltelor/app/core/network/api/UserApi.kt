/*
 * Declares Retrofit suspend endpoints that update the caller's profile, fetch a user by id, and
 * register or remove a notification device token; each call must run in a coroutine and returns
 * the decoded response body.
 */
package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.CurrentUser
import com.jaltelor.app.core.network.dto.ProfileResponse
import com.jaltelor.app.core.network.dto.RegisterDeviceRequest
import com.jaltelor.app.core.network.dto.SuccessResponse
import com.jaltelor.app.core.network.dto.UpdateProfileRequest

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface UserApi {
    @PATCH("v1/profile") suspend fun updateProfile(@Body body: UpdateProfileRequest): ProfileResponse
    @GET("v1/users/{id}") suspend fun user(@Path("id") id: String): CurrentUser
    @POST("v1/notifications/devices") suspend fun registerDevice(@Body body: RegisterDeviceRequest): SuccessResponse
    /**
     * Retrofit URL-encodes the token before placing it in the path.
     */
    @DELETE("v1/notifications/devices/{token}") suspend fun unregisterDevice(@Path("token") token: String): SuccessResponse
}
