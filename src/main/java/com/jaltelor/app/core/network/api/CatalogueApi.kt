package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.BrowseResponse
import com.jaltelor.app.core.network.dto.MediaUrlResponse
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.core.network.dto.TitleSummary
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CatalogueApi {
    @GET("v1/browse")
    suspend fun browse(): BrowseResponse

    @GET("v1/titles/{id}")
    suspend fun title(@Path("id") id: String): TitleDetail

    /**
     * Fetched on demand, since trailer URLs are short-lived.
     */
    @GET("v1/titles/{id}/trailer")
    suspend fun trailer(@Path("id") id: String): MediaUrlResponse

    /**
     * Retrofit URL-encodes the query, so spaces and symbols in it are safe.
     */
    @GET("v1/search")
    suspend fun search(@Query("q") query: String): List<TitleSummary>

}
