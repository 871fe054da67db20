@file:JvmName("DailyRentEntityKt")

package ru.galritro.calctaxi.data.local.entity

import ru.galritro.calctaxi.domain.model.DailyRent

/**
 * Field-for-field copy. A new column must be added here and in toEntity.
 */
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
