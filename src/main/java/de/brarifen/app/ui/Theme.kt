/*
 * Applies a light Material palette whose primary, primary variant and secondary colours all use
 * one button colour, with other colours left at the lightColors defaults.
 */
package de.brarifen.app.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * This is public so other composables can use the same colour directly.
 */
val CustomButtonColor = Color(0xFF0BB697)

private val LightColorPalette = lightColors(
    primary = CustomButtonColor,
    primaryVariant = CustomButtonColor,
    secondary = CustomButtonColor
)

@Composable
fun CustomTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = LightColorPalette,
        content = content
    )
}
