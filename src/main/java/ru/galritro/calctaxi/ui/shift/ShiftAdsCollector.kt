/*
 * Handles ShiftAdsEvent values collected from a flow by showing interstitial ads through
 * AdsManager. Before a shift starts, the start call is attached to the ad call. After a shift
 * finishes, an ad is shown with nothing following it.
 */
package ru.galritro.calctaxi.ui.shift

import android.app.Activity

import kotlinx.coroutines.flow.FlowCollector

import ru.galritro.calctaxi.ads.AdPlacement
import ru.galritro.calctaxi.ads.AdsManager

class ShiftAdsCollector(
    private val activity: Activity?,
    private val viewModel: ShiftViewModel,
    private val adsManager: AdsManager,
) : FlowCollector<ShiftAdsEvent> {
    override suspend fun emit(value: ShiftAdsEvent) {
        when (value) {
            ShiftAdsEvent.ShowBeforeStartShift -> {
                // With no Activity, no ad can be shown, so the shift starts at once. Otherwise,
                // startShift runs only from the callback handed to showInterstitial.
                if (activity == null) {
                    viewModel.startShift()
                } else {
                    adsManager.showInterstitial(activity, AdPlacement.START_SHIFT) {
                        viewModel.startShift()
                    }
                }
            }

            // The empty callback means no action follows the ad, and a null activity skips the ad
            // entirely.
            ShiftAdsEvent.ShowAfterFinishShift -> {
                if (activity != null) {
                    adsManager.showInterstitial(activity, AdPlacement.FINISH_SHIFT) {}
                }
            }
        }
    }

}
