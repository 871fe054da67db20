@file:JvmName("CarEntityKt")

package ru.galritro.calctaxi.data.local.entity

import ru.galritro.calctaxi.domain.model.Car

/**
 * Copies every column one to one. A field added to CarEntity with a default but left out here
 * never reaches Car.
 */
fun CarEntity.toDomain(): Car = Car(
    id = id, brand = brand, model = model, year = year, plateNumber = plateNumber,
    vin = vin, photoUrl = photoUrl, imageResName = imageResName, ownershipType = ownershipType,
    fuelType = fuelType, isBiFuel = isBiFuel, defaultRentCost = defaultRentCost,
    defaultAmortizationPerKm = defaultAmortizationPerKm, defaultFuelConsumption = defaultFuelConsumption,
    currentOdometer = currentOdometer, isArchived = isArchived
)

/**
 * A Car with id 0 becomes a new row on insert. Any other id refers to an existing row.
 */
fun Car.toEntity(): CarEntity = CarEntity(
    id = id, brand = brand, model = model, year = year, plateNumber = plateNumber,
    vin = vin, photoUrl = photoUrl, imageResName = imageResName, ownershipType = ownershipType,
    fuelType = fuelType, isBiFuel = isBiFuel, defaultRentCost = defaultRentCost,
    defaultAmortizationPerKm = defaultAmortizationPerKm, defaultFuelConsumption = defaultFuelConsumption,
    currentOdometer = currentOdometer, isArchived = isArchived
)
