/*
 * Shift inputs for CalculateShiftResultUseCase; fuelConsumption is per 100 km and
 * amortizationPerKm counts only when ownership is OWN.
 */
package ru.galritro.calctaxi.domain.usecase

import ru.galritro.calctaxi.domain.model.OwnershipType

data class ShiftCalculationInput(
    val startOdo: Double,
    val endOdo: Double,
    val startBalance: Double,
    val endBalance: Double,
    val fuelConsumption: Double,
    val fuelPrice: Double,
    val ownershipType: OwnershipType,
    val amortizationPerKm: Double,
)
