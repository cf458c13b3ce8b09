/*
 * Bundles the watch screen's purchase flags, title id, navigation controller and reload counter
 * into a no-argument function object, so a caller can trigger a repeat purchase without passing
 * any of them.
 */
package com.jaltelor.app.ui.feature.watch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.jaltelor.app.core.di.AppContainer
import kotlinx.coroutines.CoroutineScope

/** Runs [buyAgain] with the watch screen's captured state. */
internal class BuyAgainAction(
    private val scope: CoroutineScope,
    private val purchasing: MutableState<Boolean>,
    private val purchaseError: MutableState<String?>,
    private val container: AppContainer,
    private val titleId: String,
    private val nav: NavController,
    private val reloadKey: MutableIntState,
) : () -> Unit {
    /**
     * Forwards every captured field by name; the state holders are passed as the same objects, so
     * any writes buyAgain makes land in the screen's own state.
     */
    override fun invoke() = buyAgain(
        scope = scope,
        purchasing = purchasing,
        purchaseError = purchaseError,
        container = container,
        titleId = titleId,
        nav = nav,
        reloadKey = reloadKey,
    )
}
