/*
 * Sells coin packs through Google Play Billing and credits them through the backend. load fetches
 * the backend's product-to-coins map, which decides which Play products are shown and delivered,
 * then recovers earlier purchases and reads the balance. buy launches the Play flow, and its
 * outcome arrives later in onPurchasesUpdated. Purchased items are confirmed with the backend by
 * purchase token. Every outcome is written to one CoinWalletState flow that the UI observes, and
 * load and recover call ensureConnected before querying Play.
 */
package com.jaltelor.app.core.commerce

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.api.CommerceApi
import com.jaltelor.app.core.network.dto.GooglePlayCoinRequest
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Derives the account ID sent with each purchase as the SHA-256 of the lowercased user ID in 64
 * hex characters, so "Alice" and "alice" give the same value.
 */
fun googlePlayAccountId(userId: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
        .digest(userId.lowercase(Locale.ROOT).toByteArray(Charsets.UTF_8))
    // Each of the 32 digest bytes becomes two hex digits, and %02x keeps the leading zero, so a
    // byte of 10 prints as "0a".
    return digest.joinToString("") { byte -> "%02x".format(byte) }
}

/**
 * Maps a Play response code to wallet text: the three connectivity codes share one retry message,
 * and unknown codes fall back to Play's debug message or a generic line.
 */
private fun billingMessage(result: BillingResult): String =
    when (result.responseCode) {
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
        BillingClient.BillingResponseCode.NETWORK_ERROR,
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Google Play is temporarily unavailable. Check your connection and retry."
        // Points the user to recover, which re-queries owned purchases and delivers them.
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "This purchase is waiting to be delivered. Tap Retry purchases."
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Google Play purchases are not available on this device or account."
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "This coin pack is not available from Google Play yet."
        else -> result.debugMessage.ifBlank { "Google Play purchase could not be started." }
    }

/**
 * BillingFailure is an IOException, so its branch must stay above the IOException branch or
 * billing errors would show the generic connection text.
 */
private fun Exception.userMessage(): String =
    when (this) {
        is ApiException -> userMessage
        is BillingFailure -> message ?: "Google Play Billing unavailable"
        is IOException -> "Check your connection and try again."
        else -> message ?: "Something went wrong. Try again."
    }

/**
 * Groups digits with the default locale's separator, so "1500" becomes "1,500" in English; text
 * that is not a whole number is returned unchanged.
 */
private fun String.formatThousands(): String =
    toLongOrNull()?.let { "%,d".format(it) } ?: this

/**
 * userId is invoked on each use rather than captured once, so sign-in changes apply without
 * rebuilding the manager; a null result makes buy and deliver stop early.
 */
class GooglePlayBillingManager(
    context: Context,
    private val scope: CoroutineScope,
    private val commerce: CommerceApi,
    private val userId: () -> String?
) : PurchasesUpdatedListener {
    /**
     * Serialises ensureConnected so concurrent callers start at most one connection; later callers
     * see isReady and return.
     */
    private val connectionMutex = Mutex()

    /**
     * Holds the purchase tokens currently being confirmed, so a token reported by both the
     * listener and recovery is not sent twice at once.
     */
    private val processingTokens = mutableSetOf<String>()
    private val _state = MutableStateFlow(CoinWalletState())
    val state = _state.asStateFlow()
    /**
     * Built on the application context so it holds no Activity; pending one-time purchases are
     * allowed, and the client reconnects by itself after a disconnect.
     */
    private val billingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .enableAutoServiceReconnection()
        .build()

    /**
     * Maps backend product IDs to coin counts. It stays empty until load succeeds, and deliver
     * skips any purchase whose products are not in it.
     */
    private var allowedProducts: Map<String, Int> = emptyMap()

    /**
     * loading stays true until the last step, and any exception ends it with isError set and a
     * user-facing message.
     */
    suspend fun load() {
        _state.update { it.copy(loading = true, isError = false, message = null) }
        try {
            ensureConnected()
            val packs = commerce.googleCoinProducts()
            // If the backend lists a product ID twice, the later coin count wins.
            allowedProducts = packs.associate { it.productId to it.coins }
            val (result, details) = queryProducts(allowedProducts.keys.toList())
            if (result.responseCode != BillingClient.BillingResponseCode.OK) throw BillingFailure(result.debugMessage)
            // Keeps only the Play products the backend knows and sorts them by coins, so packs of
            // 500, 100 and 1200 show as 100, 500, 1200.
            val products = details.productDetailsList.mapNotNull { item ->
                allowedProducts[item.productId]?.let { coins -> GoogleCoinProduct(item, coins) }
            }.sortedBy { it.coins }
            _state.update { it.copy(products = products) }
            // Runs after the products are stored, so a delivery message it posts survives the
            // final update unless the list is empty.
            recoverInternal()
            refreshBalance()
            // An empty list becomes an error; otherwise any message set during recovery is kept.
            _state.update { it.copy(loading = false, message = if (products.isEmpty()) "Coin packs are not available from Google Play yet." else it.message, isError = products.isEmpty()) }
        } catch (error: Exception) {
            _state.update { it.copy(loading = false, purchasing = false, isError = true, message = error.userMessage()) }
        }
    }

    /**
     * Only starts the Play flow, and the result comes back through onPurchasesUpdated. With no
     * user or an unknown product it returns silently without touching state.
     */
    fun buy(activity: Activity, productId: String) {
        val user = userId() ?: return
        val product = _state.value.products.firstOrNull { it.productId == productId } ?: return
        val offer = product.details.oneTimePurchaseOfferDetailsList?.firstOrNull() ?: run {
            _state.update { it.copy(isError = true, message = "This coin pack is not available for purchase.") }; return
        }
        // A blank offer token is treated like a missing one.
        val offerToken = offer.offerToken?.ifBlank { null } ?: run {
            _state.update { it.copy(isError = true, message = "This coin pack has no active Google Play offer.") }; return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product.details)
            .setOfferToken(offerToken)
            .build()
        val launch = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(params))
            .setObfuscatedAccountId(googlePlayAccountId(user))
            .build()
        // Cleared later by onPurchasesUpdated, processPurchases or deliver.
        _state.update { it.copy(purchasing = true, isError = false, message = null) }
        val result = billingClient.launchBillingFlow(activity, launch)
        // OK here means only that the flow opened, not that anything was bought.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            _state.update { it.copy(purchasing = false, isError = true, message = billingMessage(result)) }
        }
    }

    /**
     * Retry path for purchases that Play holds but the backend has not credited; purchasing is
     * cleared in finally whether or not it fails.
     */
    suspend fun recover() {
        _state.update { it.copy(purchasing = true, isError = false, message = null) }
        try {
            ensureConnected()
            recoverInternal()
            refreshBalance()
        } catch (error: Exception) {
            _state.update { it.copy(isError = true, message = error.userMessage()) }
        } finally {
            _state.update { state -> state.copy(purchasing = false) }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            // Confirmation is a suspend call, so OK results are handled in the shared scope.
            BillingClient.BillingResponseCode.OK -> scope.launch {
                // A null list is treated as empty, which only clears purchasing.
                processPurchases(purchases.orEmpty())
                refreshBalance()
            }
            // A cancel clears purchasing without showing an error.
            BillingClient.BillingResponseCode.USER_CANCELED -> _state.update { it.copy(purchasing = false) }
            else -> _state.update { it.copy(purchasing = false, isError = true, message = billingMessage(result)) }
        }
    }

    private suspend fun recoverInternal() {
        val (result, purchases) = queryPurchases()
        // A non-OK query throws so that the caller's catch reports it.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) throw BillingFailure(result.debugMessage)
        processPurchases(purchases)
    }

    /**
     * Only PURCHASED items are delivered; PENDING ones post a notice, and other states are
     * skipped.
     */
    private suspend fun processPurchases(purchases: List<Purchase>) {
        if (purchases.isEmpty()) {
            _state.update { it.copy(purchasing = false) }
            return
        }
        // Deliveries run one after another, and each finishes before the next starts.
        purchases.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> deliver(purchase)
                Purchase.PurchaseState.PENDING -> _state.update {
                    it.copy(purchasing = false, isError = false, message = "Purchase pending. Coins will be added after Google confirms payment.")
                }
                else -> Unit
            }
        }
    }

    private suspend fun deliver(purchase: Purchase) {
        // Uses the first product on the purchase that the backend sells. A purchase with none, or
        // one seen before load filled allowedProducts, is skipped.
        val productId = purchase.products.firstOrNull { it in allowedProducts } ?: return
        userId() ?: return
        val token = purchase.purchaseToken
        // Skip tokens that are already being confirmed with the backend
        if (!processingTokens.add(token)) return
        try {
            // The backend confirms the token and returns the credited coins and the new balance,
            // which replaces the local one.
            val credit = commerce.confirmGoogleCoins(GooglePlayCoinRequest(productId, token))
            _state.update { it.copy(balance = credit.balance, purchasing = false, isError = false, message = "${credit.coins.toString().formatThousands()} coins added to your wallet.") }
        } catch (error: Exception) {
            _state.update {
                it.copy(
                    purchasing = false,
                    isError = true,
                    message = "Your purchase is awaiting confirmation. Tap Retry purchases; you will not be charged again. ${error.userMessage()}"
                )
            }
        } finally {
            // Released even on failure, so a later recover can send the same token again.
            processingTokens.remove(token)
        }
    }

    /**
     * Errors reach the caller; load and recover catch them.
     */
    private suspend fun refreshBalance() {
        val wallet = commerce.wallet()
        _state.update { it.copy(balance = wallet.balance) }
    }

    private suspend fun ensureConnected() {
        connectionMutex.withLock {
            if (billingClient.isReady) return
            // Turns the setup callback into a suspend call. Later disconnects are left to
            // automatic reconnection, and the next call checks isReady again.
            val result = suspendCoroutine<BillingResult> { continuation ->
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(result: BillingResult) = continuation.resume(result)
                    override fun onBillingServiceDisconnected() = Unit
                })
            }
            if (result.responseCode != BillingClient.BillingResponseCode.OK) throw BillingFailure(result.debugMessage)
        }
    }

    private suspend fun queryProducts(productIds: List<String>): Pair<BillingResult, QueryProductDetailsResult> {
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.INAPP).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // Play may answer twice (its timeout, then the failure itself); the first answer wins.
        val answer = CompletableDeferred<Pair<BillingResult, QueryProductDetailsResult>>()
        billingClient.queryProductDetailsAsync(params) { result, details -> answer.complete(result to details) }
        return answer.await()
    }

    private suspend fun queryPurchases(): Pair<BillingResult, List<Purchase>> {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        // As in queryProducts, complete ignores any answer after the first.
        val answer = CompletableDeferred<Pair<BillingResult, List<Purchase>>>()
        billingClient.queryPurchasesAsync(params) { result, purchases -> answer.complete(result to purchases) }
        return answer.await()
    }
}
