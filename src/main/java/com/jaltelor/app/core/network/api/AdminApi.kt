package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.AdminPurchasesResponse
import com.jaltelor.app.core.network.dto.AdminStats
import com.jaltelor.app.core.network.dto.AdminTaxonomy
import com.jaltelor.app.core.network.dto.AdminTitle
import com.jaltelor.app.core.network.dto.AdminUser
import com.jaltelor.app.core.network.dto.AdminUsersResponse
import com.jaltelor.app.core.network.dto.AuditResponse
import com.jaltelor.app.core.network.dto.CreateMovieRequest
import com.jaltelor.app.core.network.dto.DeleteMovieResponse
import com.jaltelor.app.core.network.dto.FeaturedRequest
import com.jaltelor.app.core.network.dto.MemberActionRequest
import com.jaltelor.app.core.network.dto.PresignRequest
import com.jaltelor.app.core.network.dto.PresignResponse
import com.jaltelor.app.core.network.dto.UploadStat
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AdminApi {
    @GET("v1/admin/stats")
    suspend fun stats(): AdminStats

    @GET("v1/admin/movies")
    suspend fun movies(): List<AdminTitle>

    @GET("v1/admin/movies/{id}")
    suspend fun movie(@Path("id") id: String): AdminTitle

    @POST("v1/admin/movies")
    suspend fun createMovie(@Body body: CreateMovieRequest): AdminTitle

    /**
     * Takes a prebuilt JSON object so only changed keys are sent, and an explicit null can clear
     * a field.
     */
    @PATCH("v1/admin/movies/{id}")
    suspend fun updateMovieRaw(@Path("id") id: String, @Body body: JsonObject): AdminTitle

    /**
     * Succeeds even when tickets were sold; the reply reports how many.
     */
    @DELETE("v1/admin/movies/{id}")
    suspend fun deleteMovie(@Path("id") id: String): DeleteMovieResponse

    @PUT("v1/admin/movies/{id}/featured")
    suspend fun setFeatured(@Path("id") id: String, @Body body: FeaturedRequest): AdminTitle

    @GET("v1/admin/taxonomy")
    suspend fun taxonomy(): AdminTaxonomy

    @POST("v1/admin/uploads/presign")
    suspend fun presignUpload(@Body body: PresignRequest): PresignResponse

    /**
     * @Url replaces the base URL, so the file goes straight to the presigned address.
     */
    @PUT
    suspend fun uploadMedia(@Url url: String, @Body body: RequestBody)

    /**
     * The key goes in the query, since storage keys contain slashes.
     */
    @GET("v1/admin/uploads/stat")
    suspend fun uploadStat(@Query("key") key: String): UploadStat

    /**
     * A null query is left out, which lists every member.
     */
    @GET("v1/admin/users")
    suspend fun users(
        @Query("q") query: String? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20,
    ): AdminUsersResponse

    /**
     * Returns the member as updated, so the row can be replaced without reloading the page.
     */
    @POST("v1/admin/users/{id}/actions")
    suspend fun userAction(@Path("id") id: String, @Body body: MemberActionRequest): AdminUser

    /**
     * Null query or status are left out, so they do not filter.
     */
    @GET("v1/admin/purchases")
    suspend fun purchases(
        @Query("q") query: String? = null,
        @Query("status") status: String? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20,
    ): AdminPurchasesResponse

    /**
     * Newest entries first.
     */
    @GET("v1/admin/audit")
    suspend fun audit(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20,
    ): AuditResponse
}
