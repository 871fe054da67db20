/*
 * Fixed color palette that Theme.kt maps into the dark and light Material color schemes.
 */
package ru.galritro.calctaxi.ui.theme

import androidx.compose.ui.graphics.Color

val TaxiYellow = Color(0xFFFFC107)
val TaxiYellowDim = Color(0xFFC79100)
val NightBg = Color(0xFF0E1116)
val NightSurface = Color(0xFF171B22)
val NightSurfaceHigh = Color(0xFF222833)
val NightOutline = Color(0xFF3A4250)
val ProfitGreen = Color(0xFF3DDC97)
val ExpenseRed = Color(0xFFFF6B6B)
val SoftBlue = Color(0xFF6EA8FE)
val TextPrimary = Color(0xFFF4F6FA)
val TextSecondary = Color(0xFFA8B0BD)

/**
 * Only three light-specific colors exist; the light scheme reuses SoftBlue, ProfitGreen and
 * ExpenseRed.
 */
val LightBg = Color(0xFFF3F5F8)
val LightSurface = Color(0xFFFFFFFF)
val LightPrimary = Color(0xFF1F2937)
