/*
 * Builds one dark Material 3 color scheme from the CtColors palette and installs it, together with
 * CtShapes and ctTypography, around whatever content the app passes in.
 */
package com.jaltelor.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not named here keep darkColorScheme's defaults. Background and surface share bgBase, and
 * surfaceContainerHigh and surfaceContainerHighest both use bgElevated, so those two elevation
 * levels look identical.
 */
private val CtDarkColorScheme = darkColorScheme(
    primary              = CtColors.brand,
    onPrimary            = CtColors.textPrimary,
    primaryContainer     = CtColors.indigoDeep,
    onPrimaryContainer   = CtColors.textPrimary,
    secondary            = CtColors.indigoLight,
    onSecondary          = CtColors.textPrimary,
    tertiary             = CtColors.indigoBright,
    background           = CtColors.bgBase,
    onBackground         = CtColors.textPrimary,
    surface              = CtColors.bgBase,
    onSurface            = CtColors.textPrimary,
    surfaceVariant       = CtColors.bgSurface,
    onSurfaceVariant     = CtColors.textSecondary,
    error                = CtColors.danger,
    onError              = CtColors.textPrimary,
    outline              = CtColors.border,
    outlineVariant       = CtColors.hairline,
    surfaceContainerLow         = CtColors.bgSidebar,
    surfaceContainer            = CtColors.bgSurface,
    surfaceContainerHigh        = CtColors.bgElevated,
    surfaceContainerHighest     = CtColors.bgElevated,
)

/**
 * JalteLor theme — always dark.
 */
@Composable
fun JalteLorTheme(content: @Composable () -> Unit) {
    // No system setting is checked. Composables inside content read these values through
    // MaterialTheme.colorScheme, shapes and typography.
    MaterialTheme(
        colorScheme = CtDarkColorScheme,
        shapes      = CtShapes,
        typography  = ctTypography,
        content     = content,
    )
}
