/*
 * Suspends while the garage event flow emits, handing every event to a GarageEventCollector built
 * from these arguments. The calling coroutine stays busy until that flow completes or the
 * coroutine is cancelled.
 */
package ru.galritro.calctaxi.ui.navigation

import android.app.Activity
import androidx.navigation.NavHostController
import ru.galritro.calctaxi.ads.AdsManager
import ru.galritro.calctaxi.ui.garage.GarageViewModel
import ru.galritro.calctaxi.ui.shift.ShiftViewModel

suspend fun collectGarageEvents(
    garageViewModel: GarageViewModel,
    activity: Activity?,
    adsManager: AdsManager,
    shiftViewModel: ShiftViewModel,
    navController: NavHostController,
    navigateTo: (NavHostController, String) -> Unit,
) {
    // One collector serves the whole collection, so its activity and navController are fixed until
    // collection ends.
    garageViewModel.garageEvents.collect(
        GarageEventCollector(
            activity = activity,
            adsManager = adsManager,
            shiftViewModel = shiftViewModel,
            navController = navController,
            navigateTo = navigateTo,
        ),
    )
}
