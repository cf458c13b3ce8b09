/*
 * Loads a title, then takes a purchase through the CheckoutUiState states. It starts at Loading,
 * moves to Initiate, shows Verifying while a request runs, and ends at MockConfirm,
 * ExternalPayment, Success or Failed. After loading, only createPurchase and verifyPurchase write
 * the state. Both set Verifying first and then one result state. createPurchase also stores the
 * purchase reference in pendingReference whenever the result is not Success. The Check again
 * button and the resume observer pass that reference to verifyPurchase.
 */
package com.jaltelor.app.ui.feature.checkout

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.CreatePurchaseRequest
import com.jaltelor.app.core.network.dto.TitleDetail
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.components.SuccessBanner
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.feature.auth.isValidEmail
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.launch
import java.io.IOException
import com.jaltelor.app.ui.components.money

/**
 * Shown for any IOException while loading the title, creating the purchase or verifying it.
 */
private const val OFFLINE = "You appear to be offline. Check your connection and try again."

// Buying a ticket with money, for yourself or as a gift. The payment is checked again whenever the
// viewer comes back to the app, since it may have been finished on another page.
@Composable
fun CheckoutScreen(nav: NavController, titleId: String) {
    val container = LocalAppContainer.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are MutableState holders rather than delegated vars so the same objects can be passed
    // into the suspend helpers and written from there.
    val state = remember { mutableStateOf<CheckoutUiState>(CheckoutUiState.Loading) }
    // Null until createPurchase gets a reply that is not paid. Nothing on this screen sets it back
    // to null, so it still drives Check again after a later Failed.
    val pendingReference = remember { mutableStateOf<String?>(null) }
    var asGift by remember { mutableStateOf(false) }
    var giftEmail by remember { mutableStateOf("") }
    // Keyed on titleId, so a different id fetches the title again.
    LaunchedEffect(titleId) {
        state.value = try {
            CheckoutUiState.Initiate(container.catalogueApi.title(titleId))
        } catch (e: ApiException) {
            CheckoutUiState.Failed(e.userMessage)
        } catch (e: IOException) {
            CheckoutUiState.Failed(OFFLINE)
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // The observer reads pendingReference, state and asGift at event time rather than
        // capturing their values. It is registered once per lifecycle owner, so this is how it
        // sees the current values.
        val observer = LifecycleEventObserver { _, event ->
            val reference = pendingReference.value
            val waiting = state.value is CheckoutUiState.Failed || state.value is CheckoutUiState.ExternalPayment
            // A recheck runs on resume only when a reference exists and the screen is in Failed or
            // ExternalPayment. For example, a viewer who paid in a browser and returns from
            // ExternalPayment gets an automatic verify. Verifying, MockConfirm and Success are
            // left alone, so a resume during a check does not start a second check.
            if (event == Lifecycle.Event.ON_RESUME && reference != null && waiting) {
                scope.launch { verifyPurchase(container, reference, asGift, state) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            GlassBackButton { nav.popBackStack() }
            Text("Checkout", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            when (val s = state.value) {
                CheckoutUiState.Loading, CheckoutUiState.Verifying -> {
                    CircularProgressIndicator(color = CtColors.brand)
                    if (s == CheckoutUiState.Verifying) Text("Checking your payment…", color = CtColors.textSecondary)
                }
                is CheckoutUiState.Initiate -> {
                    val title = s.title
                    Text(title.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    // A free title shows "Free" whatever its price field holds.
                    Text(if (title.isFree) "Free" else money(title.price, title.currency), color = CtColors.indigoLight, fontSize = 16.sp)
                    GlassButton(if (asGift) "Buy for myself instead" else "Send as a gift", { asGift = !asGift })
                    if (asGift) {
                        GlassField("Recipient email", giftEmail, { giftEmail = it }, placeholder = "friend@example.com",
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
                    }
                    PrimaryButton(
                        if (title.isFree) "Get ticket" else "Pay ${money(title.price, title.currency)}",
                        onClick = { scope.launch { createPurchase(container, title, giftEmail.trim().takeIf { asGift }, state, pendingReference) } },
                        enabled = !asGift || isValidEmail(giftEmail),
                    )
                }
                is CheckoutUiState.MockConfirm -> {
                    // amountMinor may be null, and then only the currency is shown. For example,
                    // with a null amount and "USD" the text reads "Confirm your payment of USD for
                    // …".
                    Text("Confirm your payment of ${s.amountMinor?.let { money(it, s.currency) } ?: s.currency} for ${s.titleName}.", color = Color.White)
                    PrimaryButton("Confirm payment", { scope.launch { verifyPurchase(container, s.reference, asGift, state) } })
                }
                is CheckoutUiState.ExternalPayment -> {
                    Text("Finish paying on the payment page, then come back here.", color = Color.White)
                    PrimaryButton("Open payment page", { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s.url))) })
                    GlassButton("I've paid", { scope.launch { verifyPurchase(container, s.reference, asGift, state) } })
                }
                is CheckoutUiState.Success -> {
                    SuccessBanner(s.message)
                    // Watch now appears only for your own ticket. The inclusive popUpTo removes
                    // checkout from the stack, so Back from the player does not return here.
                    if (!s.isGift) PrimaryButton("Watch now", { nav.navigate(Routes.watch(titleId)) { popUpTo(Routes.CHECKOUT) { inclusive = true } } })
                    GlassButton("Done", { nav.popBackStack() })
                }
                is CheckoutUiState.Failed -> {
                    ErrorBanner(s.message)
                    // Check again appears only once a reference was stored. A failed title load,
                    // or a failure before any purchase reply, shows the banner alone.
                    pendingReference.value?.let { reference ->
                        GlassButton("Check again", { scope.launch { verifyPurchase(container, reference, asGift, state) } })
                    }
                }
            }
        }
    }
}

// A free title comes back paid at once; a payment goes on to confirmation or an external page,
// as the reply says.
internal suspend fun createPurchase(
    container: AppContainer,
    title: TitleDetail,
    giftEmail: String?,
    state: MutableState<CheckoutUiState>,
    pendingReference: MutableState<String?>,
) {
    // Verifying shows the spinner while the create request runs.
    state.value = CheckoutUiState.Verifying
    state.value = try {
        val purchase = container.commerceApi.create(CreatePurchaseRequest(title.id, giftEmail))
        // Copying it into a local lets the when branch pass it as a non-null String.
        val paymentUrl = purchase.paymentUrl
        when {
            // Paid and already-entitled both count as success. The gift flag comes from whether a
            // gift email was sent. A reply with no payment URL falls through to the in-app
            // confirm.
            purchase.isPaid || purchase.isAlreadyEntitled -> paidState(giftEmail != null)
            paymentUrl != null -> CheckoutUiState.ExternalPayment(purchase.reference, paymentUrl)
            else -> CheckoutUiState.MockConfirm(purchase.reference, title.title, purchase.amountMinor, purchase.currency)
        }.also { if (it !is CheckoutUiState.Success) pendingReference.value = purchase.reference }
    } catch (e: ApiException) {
        CheckoutUiState.Failed(e.userMessage)
    } catch (e: IOException) {
        CheckoutUiState.Failed(OFFLINE)
    }
}

/**
 * The gift flag only chooses the success text and whether Watch now is shown.
 */
internal suspend fun verifyPurchase(
    container: AppContainer,
    reference: String,
    isGift: Boolean,
    state: MutableState<CheckoutUiState>,
) {
    state.value = CheckoutUiState.Verifying
    state.value = try {
        // The status is compared exactly. "paid" gives Success and "failed" gives Failed. Any
        // other value, including one this code does not list, gives the pending message. Because
        // that message is also a Failed state, the resume observer rechecks it.
        when (container.commerceApi.verify(reference).status) {
            "paid" -> paidState(isGift)
            "failed" -> CheckoutUiState.Failed("The payment failed. No money was taken.")
            else -> CheckoutUiState.Failed("Your payment is still pending. We'll check again when you come back.")
        }
    } catch (e: ApiException) {
        CheckoutUiState.Failed(e.userMessage)
    } catch (e: IOException) {
        CheckoutUiState.Failed(OFFLINE)
    }
}

/**
 * The gift flag chooses the message and is stored so the Success view can hide Watch now.
 */
private fun paidState(isGift: Boolean) = CheckoutUiState.Success(
    isGift,
    if (isGift) "Gift sent — they'll find the ticket in My Tickets." else "Your ticket is ready — enjoy the show.",
)
