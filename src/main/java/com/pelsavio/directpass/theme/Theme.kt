/*
 * Wraps content in MaterialTheme with a color scheme chosen from the dark flag and device support,
 * plus the shared typography and shapes. On Android 12 and later with dynamicColor on, the scheme
 * is derived from the device's system colors; otherwise one of the two fixed schemes below is
 * used.
 */
package com.pelsavio.directpass.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat

private val DarkColorScheme = darkColorScheme(
    primary = red300,
    onPrimary = Color.Black,
    secondary = red300,
    onSecondary = Color.Black,
    tertiary = red700,
    error = red200
)

private val LightColorScheme = lightColorScheme(
    primary = ButtonColors.blueColorDisabled,
    onPrimary = Color.White,
    secondary = red700,
    onSecondary = Color.White,
    tertiary = red900,
    surfaceVariant = red900,
    error = red800
)

@Composable
fun PwmTheme(
    darkTheme: Boolean = isSystemInDarkTheme(), dynamicColor: Boolean = true, content: @Composable () -> Unit
) {
    val colorScheme =
        when {
            // This branch is checked first, so with the default dynamicColor = true the fixed
            // schemes apply only below API 31 (Android 12).
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val context = LocalContext.current
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }


            darkTheme -> DarkColorScheme
            else -> LightColorScheme
        }
    val view = LocalView.current
    // Edit mode means a layout preview with no real window, so the status bar update is skipped
    // there. SideEffect runs the update after each successful composition.
    if (!view.isInEditMode) {
        SideEffect {
            ViewCompat.getWindowInsetsController(view)?.isAppearanceLightStatusBars = darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = pwmTypography,
        shapes = pwmShapes,
        content = content,
    )
}
