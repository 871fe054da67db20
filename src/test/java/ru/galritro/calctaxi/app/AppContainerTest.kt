/*
 * Checks two AppContainer policies on the real application: stored data is wiped when the
 * package's first install time changes unless keep-data is set, and ads are off when either the
 * preference says so or enough rewarded views have been recorded. Reinstalls are simulated by
 * changing firstInstallTime in the shadow package manager, then calling applyUninstallDataPolicy.
 * Both tests run in runBlocking on Dispatchers.Default and wait on flows rather than sleeping.
 */
package ru.galritro.calctaxi.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.di.AppContainer
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.Shift

@RunWith(AndroidJUnit4::class)
class AppContainerTest {
    private val app = ApplicationProvider.getApplicationContext<TaxiProfitApp>()
    private val container = app.container

    private fun installedAt(time: Long) {
        // Edits the package info the shadow package manager returns, which is how the container
        // sees a new install time.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = time
    }

    @Test
    fun reinstallWipesDataUnlessKeepDataIsSet() = runBlocking<Unit>(Dispatchers.Default) {
        val prefs = container.userPreferences
        installedAt(1_000)
        // The first call with time 1_000 only records it as the tracked install time.
        container.applyUninstallDataPolicy()
        assertEquals(1_000L, prefs.trackedInstallTime.first())

        // A car, an active shift and a paid daily rent, so a wipe can be seen in each of the three
        // repositories.
        val carId = container.carRepository.save(Car(brand = "Lada", model = "Granta", ownershipType = OwnershipType.RENT))
        container.shiftRepository.startShift(Shift(carId = carId, startTime = 1, startOdo = 10.0, startBalance = 0.0))
        container.dailyRentRepository.upsert(DailyRent(carId = carId, dateKey = "2026-12-16", rentAmount = 2000.0, isPaid = true))
        prefs.setKeepDataOnUninstall(true)
        installedAt(2_000)
        // The install time changes to 2_000 but keep-data is on, so the car survives.
        container.applyUninstallDataPolicy()
        assertEquals(1, container.carRepository.observeAllCars().first().size)

        prefs.setKeepDataOnUninstall(false)
        installedAt(3_000)
        // Keep-data off and a new time 3_000: cars, the active shift and rents are gone, and the
        // tracked time moves to 3_000.
        container.applyUninstallDataPolicy()
        assertTrue(container.carRepository.observeAllCars().first().isEmpty())
        assertEquals(null, container.shiftRepository.getActiveShift())
        // The range covers the whole year of the stored rent, so 0.0 means the row was deleted.
        assertEquals(0.0, container.dailyRentRepository.sumRentInRange("2026-01-01", "2026-12-31", null), 0.0)
        assertEquals(3_000L, prefs.trackedInstallTime.first())
    }

    @Test
    fun adsFollowTheDisabledPreferenceAndAnActiveReward() = runBlocking<Unit>(Dispatchers.Default) {
        val ads = container.adsManager
        val prefs = container.userPreferences
        prefs.setAdsDisabled(true)
        // first { it } suspends until the flow emits true; withTimeout fails the test after 5 s if
        // it never does.
        withTimeout(5_000) { ads.adsDisabled.first { it } }
        prefs.setAdsDisabled(false)
        withTimeout(5_000) { ads.adsDisabled.first { !it } }


        // An active reward switches ads off at the next start, with the preference still off.
        repeat(5) { container.rewardedBonusPreferences.onRewardedCompleted() }
        // A new AppContainer over the same application reads the stored views from scratch;
        // startAdsIfNeeded is called before the wait for the disabled state.
        val restarted = AppContainer(app)
        restarted.startAdsIfNeeded()
        withTimeout(5_000) { restarted.adsManager.adsDisabled.first { it } }
    }
}
