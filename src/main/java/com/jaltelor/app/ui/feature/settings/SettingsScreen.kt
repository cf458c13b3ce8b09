/*
 * Shows settings over the cinematic background: a back button, a biometric lock switch and a
 * sign-out row. Both actions run as coroutines in the screen's composition scope, so they are
 * cancelled if the screen leaves composition before they finish.
 */
package com.jaltelor.app.ui.feature.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.launch

/**
 * Takes nothing from its caller but the NavController; the token store and logout are reached
 * through the app container.
 */
@Composable
fun SettingsScreen(nav: NavController) {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    // Read from the token store only when the screen is first composed; after that it changes only
    // through the switch below.
    var lock by remember { mutableStateOf(container.tokenStore.biometricLock) }
    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Spacer(Modifier.height(12.dp))
            GlassBackButton({ nav.popBackStack() })
            Text("Settings", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth().liquidGlass(15.dp).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the texts all the width the switch does not need, so the switch
                // stays at the row's end.
                Column(Modifier.weight(1f)) {
                    Text("Biometric lock", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text("Ask for your fingerprint, face or screen lock each time Jaltelor starts.", color = CtColors.textSecondary, fontSize = 13.sp)
                }
                // lock flips only after setBiometricLockEnabled returns. The switch keeps its old
                // position while the call runs, and stays there if the call throws.
                Switch(checked = lock, onCheckedChange = { enabled ->
                    scope.launch { setBiometricLockEnabled(container, enabled); lock = enabled }
                })
            }
            Text(
                "Sign out",
                Modifier.fillMaxWidth().clickable { scope.launch { logoutSession(container) } }.padding(vertical = 14.dp),
                color = CtColors.signOutText,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
