package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.ClearProgressResponse
import com.jaltelor.app.core.network.dto.ContinueWatchingItem
import com.jaltelor.app.core.network.dto.MediaUrlResponse
import com.jaltelor.app.core.network.dto.PlaybackSession
import com.jaltelor.app.core.network.dto.PlaybackStatus
import com.jaltelor.app.core.network.dto.ProgressRequest
import com.jaltelor.app.core.network.dto.StartPlaybackRequest
import com.jaltelor.app.core.network.dto.SuccessResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PlaybackApi {
    @GET("v1/playback/{titleId}/status")
    suspend fun status(@Path("titleId") titleId: String): PlaybackStatus

    /**
     * A stream address for muted preloading only; it opens no viewing session, and url is null
     * when the viewer may not play the title.
     */
    @GET("v1/playback/{titleId}/prepare")
    suspend fun prepare(@Path("titleId") titleId: String): MediaUrlResponse

    @POST("v1/playback/{titleId}/start")
    suspend fun start(@Path("titleId") titleId: String): PlaybackSession

    @POST("v1/playback/{titleId}/episodes/start")
    suspend fun startEpisode(
        @Path("titleId") titleId: String,
        @Body body: StartPlaybackRequest,
    ): PlaybackSession

    @POST("v1/playback/{titleId}/progress")
    suspend fun progress(
        @Path("titleId") titleId: String,
        @Body body: ProgressRequest,
    ): SuccessResponse

    /**
     * Drops the title from continue watching; it is not otherwise changed.
     */
    @DELETE("v1/playback/{titleId}/progress")
    suspend fun clearProgress(@Path("titleId") titleId: String): ClearProgressResponse

    @GET("v1/playback/continue-watching")
    suspend fun continueWatching(): List<ContinueWatchingItem>
}
