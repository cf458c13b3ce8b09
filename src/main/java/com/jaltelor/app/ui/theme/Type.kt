package com.jaltelor.app.ui.theme

import androidx.compose.material3.Typography

/** Material 3's default scale; colours come from the scheme, so text stays readable on dark. */
val ctTypography = Typography()
