/*
 * Lists sessions and revokes one by its id through Retrofit, and revoke returns a SuccessResponse
 * body.
 */
package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.SessionInfo
import com.jaltelor.app.core.network.dto.SuccessResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface SessionsApi {
    @GET("v1/sessions")
    suspend fun list(): List<SessionInfo>

    @DELETE("v1/sessions/{id}")
    suspend fun revoke(@Path("id") id: String): SuccessResponse
}
