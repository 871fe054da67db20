/*
 * Builds one shared set of app-wide objects from a Context. A single database instance feeds every
 * repository, and a supervisor-backed scope on the default dispatcher runs background work.
 * applyUninstallDataPolicy compares the package's first install time with the stored one and wipes
 * tables and preferences after a reinstall, unless the user chose to keep data. startAdsIfNeeded
 * initializes the ad manager once, then keeps its disabled flag in step with the user setting
 * combined with the rewarded bonus state.
 */
package ru.galritro.calctaxi.di

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.ads.AdsManager
import ru.galritro.calctaxi.ads.RewardedBonusPreferences
import ru.galritro.calctaxi.ads.YandexAdsManager
import ru.galritro.calctaxi.data.local.db.AppDatabase
import ru.galritro.calctaxi.data.local.prefs.UserPreferences
import ru.galritro.calctaxi.data.repository.BackupRepository
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.data.repository.DailyRentRepository
import ru.galritro.calctaxi.data.repository.ShiftRepository
import ru.galritro.calctaxi.data.repository.StatsRepository
import ru.galritro.calctaxi.domain.usecase.CalculateShiftResultUseCase

class AppContainer(context: Context) {
    /**
     * Only the application context is kept, so the container does not hold on to whatever activity
     * or service created it.
     */
    private val appContext = context.applicationContext
    /**
     * Both CarRepository and ShiftRepository get shiftDao() from this one instance, and
     * BackupRepository receives the database itself.
     */
    private val database = AppDatabase.create(appContext)

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the others, and
     * Dispatchers.Default keeps this work off the main thread.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val userPreferences = UserPreferences(appContext)
    val carRepository = CarRepository(database.carDao(), database.shiftDao())
    val shiftRepository = ShiftRepository(database.shiftDao())
    val dailyRentRepository = DailyRentRepository(database.dailyRentDao())
    val statsRepository = StatsRepository(shiftRepository, dailyRentRepository)
    val backupRepository = BackupRepository(appContext, database, userPreferences)
    val rewardedBonusPreferences = RewardedBonusPreferences(appContext)
    val calculateShiftResult = CalculateShiftResultUseCase()
    /**
     * Guards startAdsIfNeeded so that initialization and the collector run at most once, even when
     * calls happen concurrently.
     */
    private val adsStarted = AtomicBoolean(false)
    val adsManager: AdsManager = YandexAdsManager()

    suspend fun applyUninstallDataPolicy() {
        val currentInstallTime = appContext.packageManager
            .getPackageInfo(appContext.packageName, 0)
            .firstInstallTime
        // Each first() call takes a single snapshot of the stored value rather than subscribing to
        // it.
        val lastTrackedInstallTime = userPreferences.trackedInstallTime.first()
        val keepDataOnUninstall = userPreferences.keepDataOnUninstall.first()

        // A newer install time than the tracked one means the app was reinstalled
        if (lastTrackedInstallTime != 0L && currentInstallTime > lastTrackedInstallTime && !keepDataOnUninstall) {
            // A stored value of 0 means nothing was tracked yet, so a first launch never wipes
            // data; with tracked 1000, current 2000 and keep off, everything is cleared.
            database.clearAllTables()
            userPreferences.clearAll()
            rewardedBonusPreferences.clear()
        }

        // This is stored on every run, including right after a wipe, so the next launch compares
        // against this install and does not clear again.
        userPreferences.setTrackedInstallTime(currentInstallTime)
    }

    fun startAdsIfNeeded() {
        // compareAndSet flips false to true only for the first caller, and every later call
        // returns here.
        if (!adsStarted.compareAndSet(false, true)) return
        adsManager.initialize(appContext)
        appScope.launch {
            val manualDisabled = userPreferences.adsDisabled.first()
            val rewardUnlocked = rewardedBonusPreferences.refreshExpiredState()
            // The two Booleans are ORed, so either the manual setting or an active reward disables
            // ads.
            adsManager.setAdsDisabled(manualDisabled || rewardUnlocked)
            // distinctUntilChanged skips repeated values of the setting, and the reward state is
            // re-read on each change that gets through.
            userPreferences.adsDisabled.distinctUntilChanged().collect { disabled ->
                val currentRewardUnlocked = rewardedBonusPreferences.refreshExpiredState()
                adsManager.setAdsDisabled(disabled || currentRewardUnlocked)
            }
        }
    }
}
