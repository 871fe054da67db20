/*
 * Models one driving shift, from its start odometer and balance readings to its end readings,
 * expenses and net profit. A null endTime marks the shift as running, and each derived amount then
 * reads zero.
 */
package ru.galritro.calctaxi.domain.model

data class Shift(
    val id: Long = 0,
    val carId: Long,
    val startTime: Long,
    val endTime: Long? = null,
    val startOdo: Double,
    val endOdo: Double = 0.0,
    val startBalance: Double,
    val endBalance: Double = 0.0,
    val ordersCount: Int = 0,
    val fuelConsumption: Double = 0.0,
    val fuelPrice: Double = 0.0,
    val fuelExpense: Double = 0.0,
    val rentExpenseForShift: Double = 0.0,
    val amortizationExpense: Double = 0.0,
    val netProfit: Double = 0.0,
    val notes: String? = null
) {
    val isActive: Boolean
        get() = endTime == null

    /**
     * Earnings are the change in balance over the shift.
     */
    val grossIncome: Double
        get() = if (endTime == null) 0.0 else endBalance - startBalance

    /**
     * endOdo defaults to 0.0, so a start of 1000 with no end reading clamps to 0, not -1000.
     */
    val totalDistance: Double
        get() = if (endTime == null) 0.0 else (endOdo - startOdo).coerceAtLeast(0.0)

    /**
     * Consumption is per 100 km: 250 km at 8.0 gives 20.0 units.
     */
    val fuelLiters: Double
        get() = if (endTime == null) 0.0 else totalDistance * fuelConsumption / 100.0

    val durationMillis: Long
        get() = endTime?.minus(startTime)?.coerceAtLeast(0) ?: 0L
}
