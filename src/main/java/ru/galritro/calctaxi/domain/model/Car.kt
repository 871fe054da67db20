/*
 * Describes one car with its ownership, fuel and default cost settings, and builds display labels
 * from it; displayNameWithPlate reuses displayName and adds the plate only when a non-blank one
 * exists.
 */
package ru.galritro.calctaxi.domain.model

import ru.galritro.calctaxi.util.PlateNumberFormatter

data class Car(
    val id: Long = 0,
    val brand: String,
    val model: String,
    val year: Int? = null,
    val plateNumber: String? = null,
    val vin: String? = null,
    val photoUrl: String? = null,
    val imageResName: String? = null,
    val ownershipType: OwnershipType,
    val fuelType: FuelType = FuelType.PETROL,
    val isBiFuel: Boolean = false,
    val defaultRentCost: Double = 0.0,
    val defaultAmortizationPerKm: Double = 0.0,
    val defaultFuelConsumption: Double = 10.0,
    val currentOdometer: Double = 0.0,
    val isArchived: Boolean = false
)

/**
 * trim removes the joining space when brand or model is empty, so brand "Lada" with model "" gives
 * "Lada".
 */
val Car.displayName: String
    get() = "$brand $model".trim()

val Car.isRented: Boolean
    get() = ownershipType == OwnershipType.RENT

/** Имя + номер в едином формате; номер без пробелов приводится к визуальному виду. */
val Car.displayNameWithPlate: String
    get() {
        // A blank plate becomes null, so no separator is added; a plate that already contains a
        // space is kept unchanged.
        val plate = plateNumber?.takeIf { it.isNotBlank() }
            ?.let { if (' ' in it) it else PlateNumberFormatter.visual(it) }
        val base = displayName
        return if (plate != null) "$base • $plate" else base
    }
