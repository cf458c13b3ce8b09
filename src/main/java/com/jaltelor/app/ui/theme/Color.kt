/*
 * Defines the app's fixed colours as ARGB constants plus one corner radius, and composables read
 * them directly, such as CtColors.brand for spinners.
 */
package com.jaltelor.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The app's dark palette; bgBase, brand and indigoDeep match res/values/colors.xml. */
object CtColors {
    val brand = Color(0xFF6366F1)
    val indigoDeep = Color(0xFF312E81)
    val indigoLight = Color(0xFFA5B4FC)
    val indigoBright = Color(0xFF818CF8)
    val bgBase = Color(0xFF0B0D17)
    val bgSurface = Color(0xFF161A2B)
    val bgSidebar = Color(0xFF10131F)
    val bgElevated = Color(0xFF1E2338)
    val textPrimary = Color(0xFFFFFFFF)
    val textSecondary = Color(0xFFA3A8C3)
    val danger = Color(0xFFEF4444)
    val border = Color(0xFF2E3450)
    val hairline = Color(0xFF23283D)
    val signOutText = Color(0xFFF87171)
}

/**
 * The only shape constant here, used for category pills.
 */
object CtRadius {
    val categoryPill = 16.dp
}
