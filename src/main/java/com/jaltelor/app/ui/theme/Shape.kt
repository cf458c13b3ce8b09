/*
 * Defines the app's Material 3 shape scale, with corner radii from 8dp to 20dp.
 */
package com.jaltelor.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * The arguments map in order to extraSmall, small, medium, large and extraLarge.
 */
public val CtShapes: Shapes = Shapes(RoundedCornerShape(8.dp), RoundedCornerShape(10.dp),
    RoundedCornerShape(12.dp),
    RoundedCornerShape(16.dp),
    RoundedCornerShape(20.dp))
