/*
 * Holds the immutable screen state for a car list and a car editor form in one value. Numeric
 * inputs such as year, odometer and the default costs are kept as text.
 */
package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType

/**
 * hasCars and isEmpty are stored separately rather than derived from cars, so each copy must set
 * them itself. The defaults describe an empty garage with the editor hidden and OWN and PETROL
 * preselected.
 */
data class GarageUiState(
    val cars: List<GarageCarItem> = emptyList(),
    val hasCars: Boolean = false,
    val isEmpty: Boolean = true,
    val editingCar: Car? = null,
    val showEditor: Boolean = false,
    val brand: String = "",
    val model: String = "",
    val year: String = "",
    val plateNumber: String = "",
    val vin: String = "",
    val currentOdometer: String = "",
    val imageResName: String? = null,
    val ownershipType: OwnershipType = OwnershipType.OWN,
    val fuelType: FuelType = FuelType.PETROL,
    val defaultRentCost: String = "2500",
    val defaultAmortizationPerKm: String = "2.5",
    val defaultFuelConsumption: String = "10",
    val formError: String? = null,
    val savedMessage: String? = null,
    val modelManualMode: Boolean = false,
)
