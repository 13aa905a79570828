/*
 * Wraps composable content in MaterialTheme, picking the dark or light palette and sharing this
 * package's typography and shapes.
 */
package com.daldanor.eshop.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Both palettes set the same brand colors, so only the Material defaults of the other slots differ
 * between them.
 */
private val DarkColorPalette = darkColors(
    primary = ZooBlue,
    primaryVariant = ZooBlue,
    secondary = ZooOrange,
)

private val LightColorPalette = lightColors(
    primary = ZooBlue,
    primaryVariant = ZooBlue,
    secondary = ZooOrange,
)

@Composable
fun DaldanorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colors = if (darkTheme) DarkColorPalette else LightColorPalette

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
