/*
 * Bundles the settings state into one immutable value, changed by copying it with fields replaced.
 */
package ru.galritro.calctaxi.ui.settings

import ru.galritro.calctaxi.domain.model.Car

/**
 * All fields have defaults, so SettingsUiState() gives the starting state.
 */
data class SettingsUiState(

    val defaultFuelPrice: String = "",

    val archivedCars: List<Car> = emptyList(),

    val activeCars: List<Car> = emptyList(),

    val message: String? = null,

    val isBackupBusy: Boolean = false,

    val showRestoreConfirm: Boolean = false,

    val keepDataOnUninstall: Boolean = true,
)
