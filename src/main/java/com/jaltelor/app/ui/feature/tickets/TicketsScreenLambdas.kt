package com.jaltelor.app.ui.feature.tickets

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

// Composable lambda singletons for the items of the tickets list.
object TicketsScreenLambdas {
    /**
     * Plain composable lambdas: the compiler makes each one shared instance (nothing is captured).
     * Wrapping them again in composableLambdaInstance failed at run time, as the outer lambda's
     * checked cast saw the inner one's arity as 2.
     */
    internal val heading: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "My Tickets", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
        )
    }

    /**
     * Loading row: the spinner is centred in a full-width box with 64 dp of padding above and
     * below.
     */
    internal val loadingSpinner: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(vertical = 64.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = CtColors.brand)
        }
    }

    /**
     * List item showing EmptyTickets; the item scope is not used.
     */
    internal val emptyTickets: @Composable LazyItemScope.() -> Unit = {
        EmptyTickets()
    }

    internal val readyHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Ready to watch")
    }

    internal val upcomingHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Upcoming premieres")
    }

    internal val pastHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Used & expired")
    }
}
