/*
 * Declares the Retrofit endpoints for the notification inbox, marking notifications as read, push
 * device registration for signed-in and guest users, and notification preferences.
 */
package com.jaltelor.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface NotificationsApi {
    @GET("v1/notifications")
    suspend fun inbox(): List<ViewerNotification>

    /**
     * This call returns Unit, so any response body is ignored and only a failing status throws.
     */
    @PUT("v1/notifications/{id}/read")
    suspend fun read(@Path("id") id: String)

    @DELETE("v1/notifications/devices/{token}")
    suspend fun unregister(@Path("token") token: String)

    @POST("v1/notifications/devices")
    suspend fun register(@Body device: PushDevice)

    @POST("v1/notifications/guest-device")
    suspend fun registerGuest(@Body device: PushDevice)

    @GET("v1/notifications/preferences")
    suspend fun preferences(): NotificationPreferences

    /**
     * Returns the preferences as the server reports them after saving.
     */
    @PUT("v1/notifications/preferences")
    suspend fun save(@Body preferences: NotificationPreferences): NotificationPreferences
}
