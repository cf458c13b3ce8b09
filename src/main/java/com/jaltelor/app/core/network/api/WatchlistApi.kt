/*
 * Declares Retrofit suspend endpoints for the watchlist: add posts a request body, list returns
 * the decoded items, and remove deletes one entry by its titleId path segment; add and remove both
 * return SuccessResponse.
 */
package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.AddWatchlistRequest
import com.jaltelor.app.core.network.dto.SuccessResponse
import com.jaltelor.app.core.network.dto.WatchlistItem

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface WatchlistApi {
    @POST("v1/watchlist") suspend fun add(@Body body: AddWatchlistRequest): SuccessResponse
    @GET("v1/watchlist") suspend fun list(): List<WatchlistItem>
    @DELETE("v1/watchlist/{titleId}") suspend fun remove(@Path("titleId") titleId: String): SuccessResponse
}
