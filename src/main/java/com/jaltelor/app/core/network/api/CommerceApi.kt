/*
 * Declares the commerce endpoints as Retrofit suspend calls: coin purchases, Google Play coin
 * confirmation, direct purchases, entitlements, the coin wallet and its store packs, purchase
 * history and purchase verification. Each call suspends until the response arrives and throws when
 * the status is not 2xx.
 */
package com.jaltelor.app.core.network.api

import com.jaltelor.app.core.network.dto.CoinCredit
import com.jaltelor.app.core.network.dto.CoinTicketRequest
import com.jaltelor.app.core.network.dto.CoinWalletSummary
import com.jaltelor.app.core.network.dto.CreatePurchaseRequest
import com.jaltelor.app.core.network.dto.Entitlement
import com.jaltelor.app.core.network.dto.GooglePlayCoinRequest
import com.jaltelor.app.core.network.dto.PurchaseRecord
import com.jaltelor.app.core.network.dto.PurchaseResponse
import com.jaltelor.app.core.network.dto.StoreCoinPack
import com.jaltelor.app.core.network.dto.VerifyPurchaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommerceApi {
    @POST("v1/purchases/coins")
    suspend fun buyWithCoins(@Body body: CoinTicketRequest): PurchaseResponse

    /**
     * Posts the Google Play coin request and returns the CoinCredit that the server reports.
     */
    @POST("v1/wallet/google/confirm")
    suspend fun confirmGoogleCoins(@Body body: GooglePlayCoinRequest): CoinCredit

    @POST("v1/purchases")
    suspend fun create(@Body body: CreatePurchaseRequest): PurchaseResponse

    @GET("v1/entitlements")
    suspend fun entitlements(): List<Entitlement>

    @GET("v1/wallet")
    suspend fun wallet(): CoinWalletSummary

    @GET("v1/wallet/google/products")
    suspend fun googleCoinProducts(): List<StoreCoinPack>

    @GET("v1/purchases")
    suspend fun history(): List<PurchaseRecord>

    /**
     * The reference is sent as a query parameter, so Retrofit URL-encodes it.
     */
    @GET("v1/purchases/verify")
    suspend fun verify(@Query("reference") reference: String): VerifyPurchaseResponse
}
