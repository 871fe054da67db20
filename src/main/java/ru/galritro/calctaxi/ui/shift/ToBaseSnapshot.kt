package ru.galritro.calctaxi.ui.shift

import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.Shift

/**
 * Helper to combine cars, active shift, selected car id and fuel price into a BaseSnapshot.
 */
internal fun toBaseSnapshot(
    cars: List<Car>,
    shift: Shift?,
    selectedCarId: Long?,
    fuelPrice: Double
): ShiftViewModel.BaseSnapshot =
    ShiftViewModel.BaseSnapshot(cars, shift, selectedCarId, fuelPrice)
