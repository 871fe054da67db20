/*
 * Keeps app-wide user settings in one Preferences DataStore file and exposes each setting as a
 * Flow with a fallback for a missing key, paired with a suspend setter. Every Flow maps the same
 * shared data stream, so it may emit again, with an unchanged value, when an unrelated key is
 * written. Each setter runs as an atomic edit, and clearAll wipes every key so all flows fall back
 * to their defaults.
 */
package ru.galritro.calctaxi.data.local.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate yields a single DataStore for this name per process, so every UserPreferences
 * instance reads and writes the same file.
 */
private val Context.dataStore by preferencesDataStore(name = "user_preferences")

class UserPreferences(private val context: Context) {

    // Emits null until a car is chosen, and again after setSelectedCarId(null) removes the key.
    val selectedCarId: Flow<Long?> = context.dataStore.data.map { it[Keys.selectedCarId] }

    // A stored price wins; with no stored value, DEFAULT_FUEL_PRICE (55.0) is emitted.
    val defaultFuelPrice: Flow<Double> = context.dataStore.data.map { it[Keys.defaultFuelPrice] ?: DEFAULT_FUEL_PRICE }

    // Stays true until setFirstLaunchCompleted writes false; clearAll makes it true again.
    val isFirstLaunch: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.isFirstLaunch] ?: true
    }

    val hideShiftTimerTip: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.hideShiftTimerTip] ?: false
    }

    val adsDisabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.adsDisabled] ?: false
    }

    suspend fun setSelectedCarId(carId: Long?) {
        // Removing the key on null, rather than storing a marker value, is what lets selectedCarId
        // emit null.
        context.dataStore.edit { preferences ->
            if (carId == null) {
                preferences.remove(Keys.selectedCarId)
            } else {
                preferences[Keys.selectedCarId] = carId
            }
        }
    }

    suspend fun setDefaultFuelPrice(price: Double) {
        context.dataStore.edit { preferences ->
            preferences[Keys.defaultFuelPrice] = price
        }
    }

    suspend fun setFirstLaunchCompleted() {
        context.dataStore.edit { preferences ->
            preferences[Keys.isFirstLaunch] = false
        }
    }

    suspend fun setHideShiftTimerTip(hide: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.hideShiftTimerTip] = hide
        }
    }

    suspend fun setAdsDisabled(disabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.adsDisabled] = disabled
        }
    }

    val keepDataOnUninstall: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.keepDataOnUninstall] ?: true
    }

    suspend fun setKeepDataOnUninstall(keep: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.keepDataOnUninstall] = keep
        }
    }

    // Absent key yields 0L, so a stored 0 cannot be told apart from never set.
    val trackedInstallTime: Flow<Long> = context.dataStore.data.map { preferences ->
        preferences[Keys.trackedInstallTime] ?: 0L
    }

    suspend fun setTrackedInstallTime(timeMillis: Long) {
        context.dataStore.edit { preferences ->
            preferences[Keys.trackedInstallTime] = timeMillis
        }
    }

    // After this, isFirstLaunch and keepDataOnUninstall read true, and selectedCarId reads null.
    suspend fun clearAll() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    // These strings are the persisted key names; renaming one orphans values already saved under
    // the old name.
    private object Keys {
        val selectedCarId = longPreferencesKey("selected_car_id")
        val defaultFuelPrice = doublePreferencesKey("default_fuel_price")
        val isFirstLaunch = booleanPreferencesKey("is_first_launch")
        val hideShiftTimerTip = booleanPreferencesKey("hide_shift_timer_tip")
        val adsDisabled = booleanPreferencesKey("ads_disabled")
        val keepDataOnUninstall = booleanPreferencesKey("keep_data_on_uninstall")
        val trackedInstallTime = longPreferencesKey("tracked_install_time")
    }

    companion object {
        const val DEFAULT_FUEL_PRICE = 55.0
    }
}
