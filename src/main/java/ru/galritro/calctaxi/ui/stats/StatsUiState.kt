/*
 * Immutable snapshot of the statistics screen, rebuilt by StatsViewModel whenever a filter,
 * selection or loaded result changes. The stored fields hold raw inputs, and the computed
 * properties derive what is shown from them. A selected chart point replaces the overall summary
 * and narrows the shift list to that point's date span. The car list decides whether the car
 * selector, the rent metric and cubic-metre fuel units appear. The chart title and header are
 * composed from the period, the chosen metric and the selected point.
 */
package ru.galritro.calctaxi.ui.stats

import java.time.LocalDate
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.ChartPoint
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.PeriodFilter
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.model.StatChartMetric
import ru.galritro.calctaxi.domain.model.StatsSummary
import ru.galritro.calctaxi.domain.model.isRented
import ru.galritro.calctaxi.util.DateKeys
import ru.galritro.calctaxi.util.Formatters

data class StatsUiState(
    val cars: List<Car> = emptyList(),
    val selectedCarId: Long? = null,
    val period: PeriodFilter = PeriodFilter.DAY,
    val customFrom: LocalDate? = null,
    val customTo: LocalDate? = null,
    val customRangeLabel: String? = null,
    val overallSummary: StatsSummary = StatsSummary(),
    val chartPoints: List<ChartPoint> = emptyList(),
    val allShifts: List<Shift> = emptyList(),
    val selectedPointIndex: Int = -1,
    val selectedChartMetric: StatChartMetric = StatChartMetric.NET_PROFIT,
    val editingShift: Shift? = null,
    val isLoading: Boolean = true,
    val message: String? = null
) {
    /**
     * The default index of -1 means nothing is selected; getOrNull yields null for it and for any
     * index past the end.
     */
    val selectedPoint: ChartPoint?
        get() = chartPoints.getOrNull(selectedPointIndex)

    val displayedSummary: StatsSummary
        get() = selectedPoint?.toSummary() ?: overallSummary

    /**
     * With no selection every loaded shift is returned, unfinished ones included; with a
     * selection, only finished shifts whose start falls between the start of the point's first day
     * and the end of its last day are kept.
     */
    val filteredShifts: List<Shift>
        get() {
            val point = selectedPoint ?: return allShifts
            val start = DateKeys.startOfDayMillis(point.fromDate)
            val end = DateKeys.endOfDayMillis(point.toDate)
            return allShifts.filter { shift ->
                shift.startTime in start..end && shift.endTime != null
            }
        }

    val showCarSelector: Boolean
        get() = cars.size >= 2

    /**
     * The selected car decides on its own; without one, any rented car shows the metric; otherwise
     * it appears only when the displayed summary actually has a rent expense above zero.
     */
    val showRentMetric: Boolean
        get() {
            val selectedCar = selectedCarId?.let { id -> cars.firstOrNull { it.id == id } }
            return when {
                selectedCar != null -> selectedCar.isRented
                cars.any { it.isRented } -> true
                else -> displayedSummary.rentExpense > 0.0
            }
        }

    /**
     * The empty-list guard matters because all on an empty list is true, which would otherwise
     * report cubic metres when there are no cars at all.
     */
    val fuelUsesCubicMeters: Boolean
        get() {
            val selectedCar = selectedCarId?.let { id -> cars.firstOrNull { it.id == id } }
            return when {
                selectedCar != null -> selectedCar.fuelType == FuelType.METHANE
                cars.isEmpty() -> false
                else -> cars.all { it.fuelType == FuelType.METHANE }
            }
        }

    /**
     * Export follows filteredShifts, so while a point is selected only that point's shifts count.
     */
    val canExport: Boolean
        get() = !isLoading && filteredShifts.isNotEmpty()

    val chartTitle: String
        get() = when (period) {
            PeriodFilter.DAY, PeriodFilter.CUSTOM -> "${selectedChartMetric.title} по дням"
            PeriodFilter.WEEK -> "${selectedChartMetric.title} по неделям"
            PeriodFilter.MONTH -> "${selectedChartMetric.title} по месяцам"
        }

    val chartHeader: String
        get() {
            val point = selectedPoint ?: return chartTitle
            val caption = DateKeys.selectionCaption(period, point.fromDate, point.toDate)
            val valueText = Formatters.chartMetricValue(
                selectedChartMetric,
                point.valueFor(selectedChartMetric)
            )
            // Month captions put the value in parentheses, while every other period uses a colon,
            // e.g. "… • caption (value)" versus "… • caption: value".
            return when (period) {
                PeriodFilter.MONTH -> "$chartTitle • $caption ($valueText)"
                else -> "$chartTitle • $caption: $valueText"
            }
        }
}
