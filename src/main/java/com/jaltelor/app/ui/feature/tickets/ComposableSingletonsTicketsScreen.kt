package com.jaltelor.app.ui.feature.tickets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltelor.app.ui.theme.CtColors

// Composable lambda singletons for the items of the tickets list.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$TicketsScreenKt` {
    /**
     * Each key equals the number in its property name and must stay unique within this object,
     * since the composer tells the lambdas apart by it. No block captures outside values, so
     * tracked = false and one shared instance serves every use.
     */
    internal val `lambda$1045306209`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1045306209,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Text(
                text = "My Tickets", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
            )
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Loading row: the spinner is centred in a full-width box with 64 dp of padding above and
     * below.
     */
    internal val `lambda$1097380457`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1097380457,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Box(Modifier.fillMaxWidth().padding(vertical = 64.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CtColors.brand)
            }
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * List item showing EmptyTickets; the item scope is not used.
     */
    internal val `lambda$1865069409`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1865069409,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            EmptyTickets()
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda$982140997`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 982140997,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            SectionHeader("Ready to watch")
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Negative keys are valid, and the backticks let the minus sign stay in the property name.
     */
    internal val `lambda$-1614078354`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1614078354,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            SectionHeader("Upcoming premieres")
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda$-412937011`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -412937011,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            SectionHeader("Used & expired")
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
