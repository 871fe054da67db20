/*
 * A text period key paired with a summed amount, as returned by grouped rent queries.
 */
package ru.galritro.calctaxi.data.local.dao

data class PeriodAmount(
    val periodKey: String,
    val total: Double
)
