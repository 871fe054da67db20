/*
 * Wraps content in a Material 3 theme built from the Color.kt palette and Type.kt typography,
 * choosing a dark or light scheme at composition time.
 */
package ru.galritro.calctaxi.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each role named here overrides darkColorScheme's default; text on the yellow, blue and green
 * roles uses the dark background or a near-black tone.
 */
private val DarkColors = darkColorScheme(
    primary = TaxiYellow,
    onPrimary = Color(0xFF1A1400),
    primaryContainer = TaxiYellowDim,
    onPrimaryContainer = TextPrimary,
    secondary = SoftBlue,
    onSecondary = NightBg,
    tertiary = ProfitGreen,
    onTertiary = NightBg,
    background = NightBg,
    onBackground = TextPrimary,
    surface = NightSurface,
    onSurface = TextPrimary,
    onSurfaceVariant = TextSecondary,
    surfaceVariant = NightSurfaceHigh,
    error = ExpenseRed,
    onError = TextPrimary,
    outline = NightOutline
)

/**
 * Fewer roles are named here, so onSecondary, onTertiary, surfaceVariant and outline keep
 * lightColorScheme defaults.
 */
private val LightColors = lightColorScheme(
    primary = LightPrimary,
    onPrimary = Color.White,
    secondary = SoftBlue,
    tertiary = ProfitGreen,
    background = LightBg,
    onBackground = LightPrimary,
    surface = LightSurface,
    onSurface = LightPrimary,
    error = ExpenseRed
)

/**
 * With the default darkTheme = true the dark scheme always applies; only a caller passing false
 * lets the system setting select the light scheme.
 */
@Composable
fun TaxiProfitTrackerTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // darkTheme forces the dark scheme; otherwise the system setting decides
    val useDark = darkTheme || isSystemInDarkTheme()
    MaterialTheme(
        colorScheme = if (useDark) DarkColors else LightColors,
        typography = Typography,
        content = content
    )
}
