/*
 * Contract for the app's ad layer: a disabled flag readable as a plain value and observable as a
 * StateFlow, interstitial and rewarded shows with separate preload calls, and setup from a
 * Context.
 */
package ru.galritro.calctaxi.ads

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.StateFlow

interface AdsManager {
    val adsDisabled: StateFlow<Boolean>

    fun setAdsDisabled(disabled: Boolean)

    /** Показывает interstitial; [onComplete] вызывается после показа или при пропуске. */
    fun showInterstitial(
        activity: Activity,
        placement: AdPlacement,
        onComplete: () -> Unit,
    )

    fun preloadInterstitial()

    /** Показывает rewarded-рекламу. */
    fun showRewarded(
        activity: Activity,
        placement: AdPlacement = AdPlacement.SUPPORT_REWARD,
        onRewarded: () -> Unit,
        onComplete: () -> Unit,
    )

    fun preloadRewarded()

    val isAdsDisabled: Boolean

    fun initialize(context: Context)
}
