/*
 * Creates each screen's ViewModel from the shared AppContainer, so all of them get the same
 * repository, preferences and use-case instances instead of their own copies. create tests the
 * requested class against each known ViewModel in turn and builds the first match with only the
 * dependencies it needs. Any other class raises IllegalArgumentException with the class name.
 */
package ru.galritro.calctaxi.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import ru.galritro.calctaxi.ui.garage.GarageViewModel
import ru.galritro.calctaxi.ui.main.MainViewModel
import ru.galritro.calctaxi.ui.settings.SettingsViewModel
import ru.galritro.calctaxi.ui.shift.ShiftViewModel
import ru.galritro.calctaxi.ui.stats.StatsViewModel
import ru.galritro.calctaxi.ui.support.SupportViewModel

class AppViewModelFactory(
    private val container: AppContainer
) : ViewModelProvider.Factory {
    /**
     * isAssignableFrom also matches a supertype of a listed ViewModel, so the branch order decides
     * which one is built; the casts to T are unchecked at runtime because of type erasure.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return when {
            modelClass.isAssignableFrom(MainViewModel::class.java) -> MainViewModel(container.userPreferences) as T
            modelClass.isAssignableFrom(GarageViewModel::class.java) -> GarageViewModel(container.carRepository, container.userPreferences) as T
            // ShiftViewModel and StatsViewModel both receive the container's single
            // calculateShiftResult instance.
            modelClass.isAssignableFrom(ShiftViewModel::class.java) -> ShiftViewModel(
                carRepository = container.carRepository,
                shiftRepository = container.shiftRepository,
                dailyRentRepository = container.dailyRentRepository,
                userPreferences = container.userPreferences,
                calculateShiftResult = container.calculateShiftResult
            ) as T

            modelClass.isAssignableFrom(StatsViewModel::class.java) -> StatsViewModel(
                carRepository = container.carRepository,
                statsRepository = container.statsRepository,
                shiftRepository = container.shiftRepository,
                dailyRentRepository = container.dailyRentRepository,
                calculateShiftResult = container.calculateShiftResult
            ) as T

            // backupRepository already holds the same userPreferences instance that is passed here
            // alongside it.
            modelClass.isAssignableFrom(SettingsViewModel::class.java) -> SettingsViewModel(
                carRepository = container.carRepository,
                userPreferences = container.userPreferences,
                backupRepository = container.backupRepository
            ) as T

            // userPreferences is the same instance whose adsDisabled flow startAdsIfNeeded
            // collects, and adsManager is the one it configures.
            modelClass.isAssignableFrom(SupportViewModel::class.java) -> SupportViewModel(
                bonusPrefs = container.rewardedBonusPreferences,
                adsManager = container.adsManager,
                userPreferences = container.userPreferences
            ) as T

            else -> throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
    }
}
