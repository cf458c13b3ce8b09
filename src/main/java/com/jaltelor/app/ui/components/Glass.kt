/*
 * Supplies the shared glass look. It has a modifier that draws a tinted, shadowed, rounded panel
 * with a hairline edge, a gradient backdrop, and button and text field styles built on the theme
 * colours. Callers such as PosterTile and the admin rows chain liquidGlass after their own sizing
 * and clipping modifiers. The sizes and colours are set here, so changing one restyles every use.
 */
package com.jaltelor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltelor.app.ui.theme.CtColors

/** A tinted translucent panel with a hairline edge; [glow] is the glow around it. */
fun Modifier.liquidGlass(radius: Dp, tint: Color = Color.White, glow: Dp = 0.dp): Modifier {
    // One shape drives the shadow, the clip and the border, so their corners match.
    val shape = RoundedCornerShape(radius)
    // The shadow comes before the clip, so the glow spreads outside the panel. The clip comes
    // before the background, so the fill stays inside the rounded corners. A white tint is drawn
    // faint, at 8% alpha, while any other tint is drawn nearly opaque at 85%, so a coloured panel
    // reads as solid. With glow at 0.dp no shadow shows.
    return this
        .shadow(glow, shape, ambientColor = tint, spotColor = tint)
        .clip(shape)
        .background(tint.copy(alpha = if (tint == Color.White) 0.08f else 0.85f))
        .border(1.dp, Color.White.copy(alpha = 0.14f), shape)
}

/** The app's backdrop: a deep indigo fade into the base colour. */
@Composable
fun CinematicBackground(modifier: Modifier = Modifier) {
    // The three stops are evenly spaced. Indigo at the top fades into the base colour by the
    // midpoint, and the lower half stays the base colour.
    Box(modifier.background(Brush.verticalGradient(listOf(CtColors.indigoDeep, CtColors.bgBase, CtColors.bgBase))))
}

/**
 * A secondary full-width button on a faint white fill. When disabled, the fill fades further and
 * the label takes the secondary text colour.
 */
@Composable
fun GlassButton(text: String, onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White.copy(alpha = 0.10f),
            contentColor = Color.White,
            disabledContainerColor = Color.White.copy(alpha = 0.04f),
            disabledContentColor = CtColors.textSecondary,
        ),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

/** The filled brand button; a spinner replaces the label while [loading]. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true, loading: Boolean = false, modifier: Modifier = Modifier) {
    // loading only swaps the content and does not disable the button. Callers pass enabled = false
    // as well, as the movie editor does while saving.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = CtColors.brand,
            contentColor = Color.White,
            disabledContainerColor = CtColors.brand.copy(alpha = 0.35f),
            disabledContentColor = Color.White.copy(alpha = 0.6f),
        ),
    ) {
        // At 20dp the spinner fits inside the 50dp button.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.Bold, fontSize = 16.sp)
    }
}

/** A labelled text field on glass; the label stays above the field. */
@Composable
fun GlassField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        Text(label, color = CtColors.textSecondary, fontSize = 13.sp)
        // singleLine is always on, so long text scrolls sideways instead of wrapping. A
        // placeholder lambda is built only when placeholder is non-null.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder?.let { { Text(it, color = CtColors.textSecondary.copy(alpha = 0.6f)) } },
            singleLine = true,
            enabled = enabled,
            keyboardOptions = keyboardOptions,
            visualTransformation = visualTransformation,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = CtColors.brand,
                unfocusedBorderColor = CtColors.border,
                focusedContainerColor = Color.White.copy(alpha = 0.06f),
                unfocusedContainerColor = Color.White.copy(alpha = 0.04f),
            ),
        )
    }
}
