/*
 * Aggregated totals over shifts, all defaulting to zero; the averages below are recomputed on each
 * read and return 0.0 when their divisor is zero.
 */
package ru.galritro.calctaxi.domain.model

data class StatsSummary(
    val netProfit: Double = 0.0,
    val totalDistance: Double = 0.0,
    val fuelExpense: Double = 0.0,
    val totalFuelLiters: Double = 0.0,
    val rentExpense: Double = 0.0,
    val amortizationExpense: Double = 0.0,
    val ordersCount: Int = 0,
    val grossIncome: Double = 0.0,
    val shiftsCount: Int = 0,
    val totalWorkedMillis: Long = 0
) {
    val avgPerOrder: Double    get() = if (ordersCount > 0) grossIncome / ordersCount else 0.0
    /**
     * Divides net profit, not gross income as avgPerOrder does: 300 net over 100 km gives 3.0.
     */
    val avgPerKm: Double       get() = if (totalDistance > 0) netProfit / totalDistance else 0.0
    // Общее время работы в часах
    val totalHours: Double     get() = totalWorkedMillis / 3_600_000.0
    // Часовой профит = чистая прибыль / часы работы
    val hourlyProfit: Double   get() = if (totalHours > 0) netProfit / totalHours else 0.0
    // Стоимость км = топливо / расстояние
    val costPerKm: Double      get() = if (totalDistance > 0) fuelExpense / totalDistance else 0.0
}
