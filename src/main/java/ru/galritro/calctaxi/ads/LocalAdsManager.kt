/*
 * Compose local for the AdsManager; reading it without a provider throws.
 */
package ru.galritro.calctaxi.ads

import androidx.compose.runtime.staticCompositionLocalOf

val LocalAdsManager = staticCompositionLocalOf<AdsManager> {
    error("AdsManager not provided")
}
