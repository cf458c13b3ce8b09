/*
 * Shows the user's coin balance and lets them buy coin packs through the app container's Google
 * Play billing object, whose state flow drives everything on screen. On first composition the
 * screen asks billing to load. It then renders the balance, an optional banner, either a spinner
 * or the product list, and a row shown while a purchase is being confirmed. Tapping a product
 * calls buy with the hosting activity, and the retry button runs recover in a coroutine tied to
 * this screen. No purchase state lives in the screen itself; it only reads the flow and forwards
 * taps.
 */
package com.jaltelor.app.ui.feature.profile

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.SuccessBanner
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.launch

@Composable
fun CoinWalletScreen(nav: NavController) {
    val container = LocalAppContainer.current
    val billing = container.googlePlayBilling
    // Collection pauses while the lifecycle is below STARTED, so billing updates that arrive in
    // the background show up once the screen is visible again.
    val state by billing.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // This can be null when the composition is not hosted in an Activity. In that case every
    // product row is disabled, which is what keeps the non-null assertion in the click handler
    // from throwing.
    val activity = LocalActivity.current
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition. Navigating away and back triggers a fresh load.
    LaunchedEffect(Unit) { billing.load() }
    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            GlassBackButton({ nav.popBackStack() })
            Spacer(Modifier.height(16.dp))
            Text("JalteLor coins", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(20.dp))

            Column(
                Modifier.fillMaxWidth().liquidGlass(18.dp).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The grouping format follows the default locale, so a balance of 12500 reads
                // "12,500 coins" under an English locale.
                Text("${"%,d".format(state.balance)} coins", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                Text("1 JalteLor coin = ₺1 of in-app value.", color = CtColors.textSecondary, fontSize = 13.sp)
            }

            // The banner appears only while billing holds a message, and isError picks the error
            // or success style for the same text.
            state.message?.let {
                Spacer(Modifier.height(14.dp))
                if (state.isError) ErrorBanner(it) else SuccessBanner(it)
            }

            Spacer(Modifier.height(24.dp))
            Text("Buy coins", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(10.dp))
            // The spinner appears only on a load with nothing to show yet. A reload that already
            // has products keeps the list visible instead.
            if (state.loading && state.products.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(36.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color.White)
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    state.products.forEach { product ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(15.dp))
                                .liquidGlass(15.dp)
                                .clickable(enabled = activity != null && !state.purchasing) {
                                    // Unlike recover, this is called directly from the click
                                    // handler rather than inside a coroutine.
                                    billing.buy(activity!!, product.productId)
                                }
                                .padding(horizontal = 16.dp, vertical = 18.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "${"%,d".format(product.coins)} coins",
                                Modifier.weight(1f),
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The price text comes from the product as given and is not
                            // reformatted here.
                            Text(product.displayPrice, color = CtColors.indigoLight, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            if (state.purchasing) {
                Row(Modifier.fillMaxWidth().padding(vertical = 18.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    Text("  Confirming purchase…", color = Color.White.copy(alpha = .75f), fontSize = 13.sp)
                }
            }

            Spacer(Modifier.height(14.dp))
            // The launched coroutine belongs to this composition and is cancelled if the user
            // leaves first. The button is disabled during a purchase, matching the product rows.
            GlassButton("Retry purchases", { scope.launch { billing.recover() } }, enabled = !state.purchasing)
            Spacer(Modifier.height(12.dp))
            Text(
                "Coins do not expire. Google Play shows the price for your Play country before you pay.",
                color = CtColors.textSecondary,
                fontSize = 12.5.sp,
            )
            Spacer(Modifier.height(36.dp))
        }
    }
}
