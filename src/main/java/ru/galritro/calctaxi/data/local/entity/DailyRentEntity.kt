/*
 * Stores one rent charge for a car under a date key in the Room table "daily_rents", linked to
 * "cars" through carId. The two functions at the end copy the five fields between this row and the
 * domain DailyRent.
 */
package ru.galritro.calctaxi.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import ru.galritro.calctaxi.domain.model.DailyRent

@Entity(
    tableName = "daily_rents",
    foreignKeys = [ForeignKey(
        entity = CarEntity::class,
        parentColumns = ["id"],
        childColumns = ["carId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("carId")]
)
data class DailyRentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val carId: Long,
    val dateKey: String,
    val rentAmount: Double,
    val isPaid: Boolean = false
)

fun DailyRentEntity.toDomain(): DailyRent = DailyRent(
    id = id,
    carId = carId,
    dateKey = dateKey,
    rentAmount = rentAmount,
    isPaid = isPaid
)

fun DailyRent.toEntity(): DailyRentEntity = DailyRentEntity(
    id = id,
    carId = carId,
    dateKey = dateKey,
    rentAmount = rentAmount,
    isPaid = isPaid
)
