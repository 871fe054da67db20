/*
 * Holds the totals for one period between fromDate and toDate, shown as a single chart point. The
 * ratio properties are computed from these totals on each read and return 0.0 when their divisor
 * is zero, so empty periods produce no division by zero. valueFor picks the number to plot for the
 * chosen metric, and toSummary copies the totals into a StatsSummary for the shared summary cards.
 */
package ru.galritro.calctaxi.domain.model

import java.time.LocalDate

data class ChartPoint(
    val id: String,
    val axisLabel: String,
    val fullLabel: String,
    val fromDate: LocalDate,
    val toDate: LocalDate,
    val profit: Double,
    val fuel: Double,
    val fuelLiters: Double = 0.0,
    val distance: Double,
    val ordersCount: Int = 0,
    val grossIncome: Double = 0.0,
    val rentExpense: Double = 0.0,
    val amortizationExpense: Double = 0.0,
    val shiftsCount: Int = 0,
    val totalWorkedMillis: Long = 0L
) {
    // Есть ли содержательные данные для отрисовки
    val hasActivity: Boolean
        get() = shiftsCount > 0 || profit != 0.0 || distance != 0.0 || fuel != 0.0

    // Извлекаем часы для расчета прибыли в час на графике
    val totalHours: Double get() = totalWorkedMillis / 3_600_000.0
    /**
     * Example: 7,200,000 ms is 2.0 hours, so a profit of 1000 gives 500 per hour.
     */
    val hourlyProfit: Double get() = if (totalHours > 0.0) profit / totalHours else 0.0

    // Остальные расчеты
    val costPerKm: Double get() = if (distance > 0.0) fuel / distance else 0.0
    /**
     * This averages grossIncome rather than profit; for example, 3000 over 4 orders gives 750.
     */
    val avgPerOrder: Double get() = if (ordersCount > 0) grossIncome / ordersCount else 0.0

    // Хелпер для извлечения итогового значения под текущую метрику
    fun valueFor(metric: StatChartMetric): Double = when (metric) {
        StatChartMetric.NET_PROFIT -> profit
        StatChartMetric.INCOME_PER_HOUR -> hourlyProfit
        StatChartMetric.FUEL_COST -> fuel
        StatChartMetric.DISTANCE -> distance
        StatChartMetric.COST_PER_KM -> costPerKm
        StatChartMetric.TRIPS_COUNT -> ordersCount.toDouble()
        StatChartMetric.AVERAGE_CHECK -> avgPerOrder
        // DRIVING_TIME is plotted in hours, not in milliseconds.
        StatChartMetric.DRIVING_TIME -> totalHours
    }

    // Приведение к общему знаменателю (Summary) для общего вычисления общих карт показателей
    fun toSummary(): StatsSummary = StatsSummary(
        netProfit = profit,
        totalDistance = distance,
        fuelExpense = fuel,
        totalFuelLiters = fuelLiters,
        rentExpense = rentExpense,
        amortizationExpense = amortizationExpense,
        ordersCount = ordersCount,
        grossIncome = grossIncome,
        shiftsCount = shiftsCount,
        totalWorkedMillis = totalWorkedMillis
    )
}
