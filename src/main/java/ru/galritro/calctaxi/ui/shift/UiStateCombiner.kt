/*
 * Merges a base snapshot and elapsed time into a copy of the given UI state, leaving its other
 * fields unchanged.
 */
package ru.galritro.calctaxi.ui.shift

internal class UiStateCombiner {
    fun combine(snapshot: ShiftViewModel.BaseSnapshot, state: ShiftUiState, time: Long): ShiftUiState {
        // Falls back to the first car when the selected one is missing.
        val selectedCar = snapshot.cars.firstOrNull { it.id == snapshot.selectedId }
            ?: snapshot.cars.firstOrNull()
        // An empty car list gives a null selected car, hasCars false and garageEmpty true.
        val isEmpty = snapshot.cars.isEmpty()
        return state.copy(
            cars = snapshot.cars, selectedCar = selectedCar, activeShift = snapshot.activeShift,
            elapsedMillis = time, hasCars = !isEmpty, garageEmpty = isEmpty,
            storedFuelPrice = snapshot.fuelPrice,
        )
    }
}
