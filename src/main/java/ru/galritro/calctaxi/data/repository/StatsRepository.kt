/*
 * Builds a statistics dashboard for a period filter and an optional car. It resolves the filter to
 * a date range, loads completed shifts and per-day rent totals for that range, and then aggregates
 * them per chart segment and over the whole range. In both views, net profit is the shift net
 * profit minus the rent for the covered days. loadSummary runs the same pipeline and returns the
 * overall summary and the segments.
 */
package ru.galritro.calctaxi.data.repository

import java.time.LocalDate
import java.time.ZoneId
import ru.galritro.calctaxi.domain.model.ChartPoint
import ru.galritro.calctaxi.domain.model.PeriodFilter
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.model.StatsDashboard
import ru.galritro.calctaxi.domain.model.StatsSummary
import ru.galritro.calctaxi.util.DateKeys

class StatsRepository(
    private val shiftRepository: ShiftRepository,
    private val dailyRentRepository: DailyRentRepository
) {

    suspend fun loadDashboard(
        filter: PeriodFilter,
        carId: Long?,
        customStart: LocalDate? = null,
        customEnd: LocalDate? = null,
        zone: ZoneId = ZoneId.systemDefault()
    ): StatsDashboard {
        // Today is taken in the given zone, so the resolved range and the millisecond bounds below
        // share the same day boundaries.
        val today = LocalDate.now(zone)
        val (start, end) = DateKeys.rangeFor(filter, today, customStart, customEnd)
        val rangeStartMs = DateKeys.startOfDayMillis(start, zone)
        val rangeEndMs = DateKeys.endOfDayMillis(end, zone)

        // Shifts are sorted newest first, and the returned shift list keeps this order;
        // per-segment sums do not depend on it.
        val shifts: List<Shift> = shiftRepository
            .getCompletedInRange(rangeStartMs, rangeEndMs, carId)
            .sortedByDescending { it.startTime }

        val rentSums = dailyRentRepository.groupRentByDate(
            start.toString(),
            end.toString(),
            carId
        )
        // Lookups below use LocalDate.toString(), so rent is only matched when periodKey is in
        // that ISO date form. If two entries share a key, associate keeps the later one.
        val rentByDate = rentSums.associate { it.periodKey to it.total }

        val segments = DateKeys.segmentsFor(filter, start, end)
        val segmentPoints = segments.mapIndexed { index, triple: Triple<String, LocalDate, LocalDate> ->
            val key = triple.first
            val segStart = triple.second
            val segEnd = triple.third
            val segStartMs = DateKeys.startOfDayMillis(segStart, zone)
            val segEndMs = DateKeys.endOfDayMillis(segEnd, zone)
            // A shift is assigned by its start time alone, so a shift that crosses into the next
            // segment counts entirely in the segment where it began.
            val segShifts = shifts.filter { it.startTime in segStartMs..segEndMs }
            // Rent is charged per calendar day, so sum it over every day of the segment
            val segRent = DateKeys.daysInclusive(segStart, segEnd).sumOf { rentByDate[it.toString()] ?: 0.0 }

            ChartPoint(
                key,
                DateKeys.axisLabelForSegment(filter, segStart, segEnd, index == segments.lastIndex),
                DateKeys.fullLabelForSegment(filter, segStart, segEnd),
                segStart,
                segEnd,
                segShifts.sumOf { it.netProfit } - segRent,
                segShifts.sumOf { it.fuelExpense },
                segShifts.sumOf { it.fuelLiters },
                segShifts.sumOf { it.totalDistance },
                segShifts.sumOf { it.ordersCount },
                segShifts.sumOf { it.grossIncome },
                segRent,
                segShifts.sumOf { it.amortizationExpense },
                segShifts.size,
                segShifts.sumOf { it.durationMillis }
            )
        }

        // Total rent sums every date returned for the range rather than the segment rents. For
        // example, 500 rent on each of two days against 3000 shift net profit gives a summary net
        // profit of 2000.
        val totalRent = rentByDate.values.sum()
        val summary = StatsSummary(
            netProfit = shifts.sumOf { it.netProfit } - totalRent,
            totalDistance = shifts.sumOf { it.totalDistance },
            fuelExpense = shifts.sumOf { it.fuelExpense },
            totalFuelLiters = shifts.sumOf { it.fuelLiters },
            rentExpense = totalRent,
            amortizationExpense = shifts.sumOf { it.amortizationExpense },
            ordersCount = shifts.sumOf { it.ordersCount },
            grossIncome = shifts.sumOf { it.grossIncome },
            shiftsCount = shifts.size,
            totalWorkedMillis = shifts.sumOf { it.durationMillis }
        )

        return StatsDashboard(summary, segmentPoints, shifts)
    }

    suspend fun loadSummary(
        filter: PeriodFilter,
        carId: Long?,
        customStart: LocalDate? = null,
        customEnd: LocalDate? = null,
        zone: ZoneId = ZoneId.systemDefault()
    ): Pair<StatsSummary, List<ChartPoint>> {
        val dashboard = loadDashboard(filter, carId, customStart, customEnd, zone)
        // The full dashboard is still built, including the sorted shift list, even though that
        // list is discarded here.
        return dashboard.overall to dashboard.segments
    }
}
