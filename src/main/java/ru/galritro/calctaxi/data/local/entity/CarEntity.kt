/*
 * Stores one vehicle as a row of the Room table "cars" and converts between that row and the
 * domain Car. The two extension functions copy every field one to one in each direction, with no
 * defaults or conversions applied. A column added to CarEntity therefore has to be added to both
 * mappers and to Car.
 */
package ru.galritro.calctaxi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType

@Entity(tableName = "cars")
data class CarEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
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

fun CarEntity.toDomain(): Car = Car(
    id = id, brand = brand, model = model, year = year, plateNumber = plateNumber,
    vin = vin, photoUrl = photoUrl, imageResName = imageResName, ownershipType = ownershipType,
    fuelType = fuelType, isBiFuel = isBiFuel, defaultRentCost = defaultRentCost,
    defaultAmortizationPerKm = defaultAmortizationPerKm, defaultFuelConsumption = defaultFuelConsumption,
    currentOdometer = currentOdometer, isArchived = isArchived
)

/**
 * A Car whose id is still 0 becomes a new row when inserted, since the id passes through
 * unchanged.
 */
fun Car.toEntity(): CarEntity = CarEntity(
    id = id, brand = brand, model = model, year = year, plateNumber = plateNumber,
    vin = vin, photoUrl = photoUrl, imageResName = imageResName, ownershipType = ownershipType,
    fuelType = fuelType, isBiFuel = isBiFuel, defaultRentCost = defaultRentCost,
    defaultAmortizationPerKm = defaultAmortizationPerKm, defaultFuelConsumption = defaultFuelConsumption,
    currentOdometer = currentOdometer, isArchived = isArchived
)
