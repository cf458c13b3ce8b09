/*
 * Holds fixed composable lambdas for rows of a lazy list on the purchase history screen: a bold
 * white title, a centered progress spinner, and an empty-state row that delegates to
 * EmptyPurchases. Because they are vals on an object, each lambda is built once and the same
 * instance is reused on every recomposition. They take no parameters and read no state, so their
 * output never changes between calls.
 */
package com.jaltelor.app.ui.feature.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltelor.app.ui.theme.CtColors

// Shared list item content used by the purchase history screen.
internal object PurchaseHistoryScreenLambdas {

    // Screen title item.
    internal val heading: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Purchases",
            modifier = Modifier.padding(top = 6.dp, bottom = 6.dp),
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Loading indicator item.
    internal val loadingSpinner: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(0.dp, 64.dp), contentAlignment = Alignment.Center) {
            // With no progress value, the indicator is indeterminate and keeps spinning; the 64 dp
            // vertical padding on the full-width box reserves a tall, centered area for it in the
            // list.
            CircularProgressIndicator(color = CtColors.brand)
        }
    }

    // Empty state item.
    internal val emptyPurchases: @Composable LazyItemScope.() -> Unit = {
        EmptyPurchases()
    }
}
