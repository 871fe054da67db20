/*
 * Maps OwnershipType and FuelType to and from their enum constant names stored as TEXT; an unknown
 * ownership name makes valueOf throw IllegalArgumentException, unlike the fuel type read.
 */
package ru.galritro.calctaxi.data.local.db

import androidx.room.TypeConverter
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType

class Converters {
    @TypeConverter
    fun fromOwnershipType(value: OwnershipType): String = value.name

    @TypeConverter
    fun toOwnershipType(value: String): OwnershipType = OwnershipType.valueOf(value)

    @TypeConverter
    fun fromFuelType(value: FuelType): String = value.name

    // Unknown stored values fall back to petrol
    @TypeConverter
    fun toFuelType(value: String): FuelType =
        runCatching { FuelType.valueOf(value) }.getOrDefault(FuelType.PETROL)
}
