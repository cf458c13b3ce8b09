package com.jaltelor.app.ui.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.jaltelor.app.core.auth.SessionPhase
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.navigation.Routes
import com.jaltelor.app.ui.components.CinematicBackground
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.theme.CtColors
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(nav: NavController) {
    val container = LocalAppContainer.current
    val phase by container.sessionStore.phase.collectAsStateWithLifecycle()
    val user = (phase as? SessionPhase.Authenticated)?.user
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxSize()) {
        CinematicBackground(Modifier.matchParentSize())
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            Text("Profile", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            user?.let {
                Column(Modifier.fillMaxWidth().liquidGlass(18.dp).padding(18.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(it.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    Text(it.email, color = CtColors.textSecondary, fontSize = 14.sp)
                }
            }
            GlassButton("Purchases", { nav.navigate(Routes.PURCHASES) })
            GlassButton("Coin wallet", { nav.navigate(Routes.WALLET) })
            GlassButton("Notifications", { nav.navigate(Routes.NOTIFICATIONS) })
            GlassButton("Settings", { nav.navigate(Routes.SETTINGS) })
            // The server refuses a viewer's admin calls anyway; the entry is hidden so none are made.
            if (user?.isAdmin == true) GlassButton("Admin console", { nav.navigate(Routes.ADMIN) })
            Text(
                "Sign out",
                Modifier.fillMaxWidth().clickable { scope.launch { container.logoutFromProfile() } }.padding(vertical = 14.dp),
                color = CtColors.signOutText,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
