/*
 * Totals for one local day over completed shifts, where periodKey is year-month-day text and
 * shiftsCount is the number of rows summed.
 */
package ru.galritro.calctaxi.data.local.dao

data class ShiftDayAggregate(
    val periodKey: String,
    val netProfit: Double,
    val distance: Double,
    val fuelExpense: Double,
    val amortizationExpense: Double,
    val grossIncome: Double,
    val ordersCount: Int,
    val shiftsCount: Int
)
