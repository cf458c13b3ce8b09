package com.jaltelor.app.ui.feature.watch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import com.jaltelor.app.core.network.ApiException
import com.jaltelor.app.core.network.dto.CreatePurchaseRequest
import com.jaltelor.app.navigation.Routes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * A free title's ticket is taken here and playback tried again; a paid one goes on to checkout,
 * which replaces the player so that coming back never shows the old denial.
 */
internal fun buyAgain(
    scope: CoroutineScope,
    purchasing: MutableState<Boolean>,
    purchaseError: MutableState<String?>,
    container: AppContainer,
    titleId: String,
    nav: NavController,
    reloadKey: MutableIntState,
) {
    // A second tap while the first is running does nothing.
    if (purchasing.value) return
    purchasing.value = true
    purchaseError.value = null
    scope.launch {
        try {
            if (container.catalogueApi.title(titleId).isFree) {
                container.commerceApi.create(CreatePurchaseRequest(titleId))
                reloadKey.intValue++
            } else {
                nav.navigate(Routes.checkout(titleId)) { popUpTo(Routes.WATCH) { inclusive = true } }
            }
        } catch (e: ApiException) {
            purchaseError.value = e.userMessage
        } catch (e: IOException) {
            purchaseError.value = "You appear to be offline. Check your connection and try again."
        }
        purchasing.value = false
    }
}
