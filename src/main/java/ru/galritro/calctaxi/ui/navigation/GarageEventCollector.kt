/*
 * Turns garage events into navigation. When a car is saved, that car is selected in the shift view
 * model and the app navigates to the shift route through the root's navigateTo helper. When an
 * activity is available, the same step is handed to an interstitial ad first.
 */
package ru.galritro.calctaxi.ui.navigation

import android.app.Activity
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import ru.galritro.calctaxi.ads.AdPlacement
import ru.galritro.calctaxi.ads.AdsManager
import ru.galritro.calctaxi.ui.garage.GarageEvent
import ru.galritro.calctaxi.ui.shift.ShiftViewModel

internal class GarageEventCollector(
    private val activity: Activity?,
    private val adsManager: AdsManager,
    private val shiftViewModel: ShiftViewModel,
    private val navController: NavHostController,
    // Navigation helper of the root content
    private val navigateTo: (NavHostController, String) -> Unit,
) : FlowCollector<GarageEvent> {

    override suspend fun emit(event: GarageEvent) {
        when (event) {
            is GarageEvent.CarSaved -> {
                // Kept as a lambda so both branches share one select-then-navigate path. On the ad
                // branch, showInterstitial decides when it runs.
                val openShift: () -> Unit = {
                    shiftViewModel.selectCar(event.carId)
                    navigateTo(navController, AppDestination.Shift.route)
                }
                // showInterstitial needs a non-null Activity. With none, the shift screen opens at
                // once with no ad.
                if (activity != null) {
                    adsManager.showInterstitial(activity, AdPlacement.SAVE_CAR, openShift)
                } else {
                    openShift()
                }
            }
        }
    }
}
