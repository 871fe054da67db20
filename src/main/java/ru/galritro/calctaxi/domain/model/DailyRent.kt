/*
 * Records a car's rent amount for one dateKey and whether it was paid.
 */
package ru.galritro.calctaxi.domain.model

data class DailyRent(
    val id: Long = 0,
    val carId: Long,
    val dateKey: String,
    val rentAmount: Double,
    val isPaid: Boolean
)
