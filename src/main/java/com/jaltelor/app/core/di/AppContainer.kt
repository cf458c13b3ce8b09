package com.jaltelor.app.core.di

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Provides the [AppContainer] to composables; must be supplied below MainActivity's setContent. */
val LocalAppContainer: ProvidableCompositionLocal<AppContainer> = staticCompositionLocalOf<AppContainer> {
    // Fails fast when no provider exists above the caller in the composition.
    error("AppContainer not provided — access it below MainActivity's setContent")
}
