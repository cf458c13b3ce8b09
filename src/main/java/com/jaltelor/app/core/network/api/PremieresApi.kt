/*
 * Declares the Retrofit endpoints for premiere titles, the room for each title and its chat feed.
 * Reading and posting chat both use the same titleId path segment.
 */
package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.ChatMessage
import com.jaltelor.app.core.network.dto.PremiereRoom
import com.jaltelor.app.core.network.dto.SendChatRequest
import com.jaltelor.app.core.network.dto.TitleDetail
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PremieresApi {
    @GET("v1/premieres")
    suspend fun list(): List<TitleDetail>

    @GET("v1/premieres/{titleId}/room")
    suspend fun room(@Path("titleId") titleId: String): PremiereRoom

    /**
     * When since is null, Retrofit leaves the query parameter out of the URL.
     */
    @GET("v1/premieres/{titleId}/chat")
    suspend fun chat(
        @Path("titleId") titleId: String,
        @Query("since") since: String? = null,
    ): List<ChatMessage>

    /**
     * Returns the ChatMessage that the server sends back for the post.
     */
    @POST("v1/premieres/{titleId}/chat")
    suspend fun sendChat(
        @Path("titleId") titleId: String,
        @Body body: SendChatRequest,
    ): ChatMessage
}
