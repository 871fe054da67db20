/*
 * Turns calendar dates and epoch milliseconds into the date ranges, chart buckets and Russian
 * labels used for a statistics period. rangeFor picks the overall span for a PeriodFilter, and
 * segmentsFor splits a span into (key, start, end) triples. The label, caption and
 * indexOfCurrentSegment functions take those same triples to name each bucket and to find the one
 * that holds today. The object keeps no mutable state, only fixed formatters and month-name lists,
 * so its calls can come in any order.
 */
package ru.galritro.calctaxi.util

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import ru.galritro.calctaxi.domain.model.PeriodFilter

object DateKeys {
    /**
     * The formatters use this locale, so "MMM" patterns print Russian month abbreviations.
     */
    private val ru = Locale.forLanguageTag("ru")

    private val shortFmt = DateTimeFormatter.ofPattern("dd.MM", ru)
    private val dayMonthFmt = DateTimeFormatter.ofPattern("d MMM", ru)
    private val rangeFmt = DateTimeFormatter.ofPattern("dd.MM", ru)
    private val dayOnlyFmt = DateTimeFormatter.ofPattern("d MMM", ru)
    private val timeFmt = DateTimeFormatter.ofPattern("HH:mm", ru)

    /**
     * Both month lists are indexed by monthValue - 1, so January (1) maps to index 0.
     */
    private val monthShort = listOf(
        "Янв", "Фев", "Мар", "Апр", "Май", "Июн",
        "Июл", "Авг", "Сен", "Окт", "Ноя", "Дек"
    )
    private val monthFull = listOf(
        "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
        "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"
    )

    fun today(zoneId: ZoneId = ZoneId.systemDefault()): String =
        LocalDate.now(zoneId).toString()

    fun rangeFor(
        period: PeriodFilter,
        today: LocalDate,
        customFrom: LocalDate? = null,
        customTo: LocalDate? = null
    ): Pair<LocalDate, LocalDate> = when (period) {
        // Seven days ending today: if today is the 10th, the range runs from the 4th to the 10th.
        PeriodFilter.DAY -> today.minusDays(6) to today
        PeriodFilter.WEEK -> {
            val start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            val end = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
            // Gives eight whole Monday–Sunday weeks, the last being the current week, so the end
            // can fall after today.
            start.minusWeeks(7) to end
        }

        PeriodFilter.MONTH -> {
            val year = today.year
            // Covers all of today's calendar year, which segmentsFor then cuts into twelve months.
            LocalDate.of(year, 1, 1) to LocalDate.of(year, 12, 31)
        }

        PeriodFilter.CUSTOM -> {
            val from = customFrom ?: today.minusDays(6)
            val to = customTo ?: today
            // Missing bounds fall back to the DAY range, and reversed bounds are swapped so the
            // first date is never after the second.
            if (from.isAfter(to)) to to from else from to to
        }
    }

    fun startOfWeek(date: LocalDate): LocalDate =
        date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    fun endOfWeek(date: LocalDate): LocalDate =
        date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))

    /**
     * Both ends are included, so the 1st to the 3rd yields three dates; from after to yields an
     * empty list.
     */
    fun daysInclusive(from: LocalDate, to: LocalDate): List<LocalDate> {
        val out = mutableListOf<LocalDate>()
        var d = from
        while (!d.isAfter(to)) {
            out += d
            d = d.plusDays(1)
        }
        return out
    }

    fun segmentsFor(
        period: PeriodFilter,
        from: LocalDate,
        to: LocalDate
    ): List<Triple<String, LocalDate, LocalDate>> = when (period) {
        PeriodFilter.DAY, PeriodFilter.CUSTOM -> daysInclusive(from, to).map { day ->
            Triple(day.toString(), day, day)
        }

        PeriodFilter.WEEK -> {
            val list = mutableListOf<Triple<String, LocalDate, LocalDate>>()
            // Weeks snap to Mondays, so the first bucket can start before from and the last can
            // end after to; the key is "W-" plus the Monday's ISO date.
            var start = startOfWeek(from)
            val endWeek = startOfWeek(to)
            while (!start.isAfter(endWeek)) {
                val end = endOfWeek(start)
                list += Triple("W-$start", start, end)
                start = start.plusWeeks(1)
            }
            list
        }

        PeriodFilter.MONTH -> {
            // Only from's year is used and to is ignored, so this always gives twelve buckets;
            // month 3 gets the key suffix "-03".
            val year = from.year
            (1..12).map { m ->
                val monthStart = LocalDate.of(year, m, 1)
                val monthEnd = monthStart.with(TemporalAdjusters.lastDayOfMonth())
                Triple(String.format("%04d-%02d", year, m), monthStart, monthEnd)
            }
        }
    }

    fun axisLabelForSegment(
        period: PeriodFilter,
        from: LocalDate,
        to: LocalDate,
        includeMonth: Boolean = false
    ): String = when (period) {
        // A day shows just its number, and adds the month when asked to or on the 1st, which marks
        // month changes on the axis.
        PeriodFilter.DAY, PeriodFilter.CUSTOM -> dayAxisLabel(
            from,
            includeMonth || from.dayOfMonth == 1
        )

        PeriodFilter.WEEK -> {
            // A week inside one month names the month once after both day numbers; a week across
            // two months names the month after each day.
            if (from.month == to.month) {
                "${from.dayOfMonth}–${to.dayOfMonth} ${
                    monthShort[from.monthValue - 1].lowercase()
                }"
            } else {
                "${from.dayOfMonth} ${monthShort[from.monthValue - 1].lowercase().take(3)}–${to.dayOfMonth} ${
                    monthShort[to.monthValue - 1].lowercase().take(3)
                }"
            }
        }

        // Month labels keep the list's capital letter, unlike the lowercased day and week labels.
        PeriodFilter.MONTH -> monthShort[from.monthValue - 1]
    }

    fun dayAxisLabel(date: LocalDate, includeMonth: Boolean): String =
        if (includeMonth) "${date.dayOfMonth} ${monthShort[date.monthValue - 1].lowercase()}"
        else date.dayOfMonth.toString()

    fun fullLabelForSegment(
        period: PeriodFilter,
        from: LocalDate,
        to: LocalDate
    ): String = when (period) {
        PeriodFilter.DAY, PeriodFilter.CUSTOM ->
            "${from.dayOfMonth} ${monthShort[from.monthValue - 1].lowercase()}"

        PeriodFilter.WEEK -> "${from.format(shortFmt)} – ${to.format(shortFmt)}"
        PeriodFilter.MONTH -> monthFull[from.monthValue - 1]
    }

    fun todayPrefixLabel(date: LocalDate, today: LocalDate = LocalDate.now()): String {
        val base = fullLabelForSegment(PeriodFilter.DAY, date, date)
        // The today parameter lets callers and tests fix the reference date instead of reading the
        // clock.
        return if (date == today) "Сегодня, $base" else base
    }

    fun indexOfCurrentSegment(
        period: PeriodFilter,
        segments: List<Triple<String, LocalDate, LocalDate>>,
        today: LocalDate = LocalDate.now()
    ): Int {
        // An empty list returns -1; otherwise the result is never -1, because a miss (for example,
        // a past year) falls back to the last segment.
        if (segments.isEmpty()) return -1
        return when (period) {
            PeriodFilter.DAY, PeriodFilter.CUSTOM ->
                segments.indexOfFirst { today in it.second..it.third }

            PeriodFilter.WEEK -> {
                val currentWeek = startOfWeek(today)
                // This works only because segmentsFor starts each week bucket on a Monday.
                segments.indexOfFirst { it.second == currentWeek }
            }

            PeriodFilter.MONTH -> segments.indexOfFirst { (_, start, _) ->
                start.year == today.year && start.monthValue == today.monthValue
            }
        }.takeIf { it >= 0 } ?: segments.lastIndex
    }

    fun selectionCaption(
        period: PeriodFilter,
        from: LocalDate,
        to: LocalDate,
        today: LocalDate = LocalDate.now()
    ): String = when (period) {
        PeriodFilter.DAY, PeriodFilter.CUSTOM -> todayPrefixLabel(from, today)

        PeriodFilter.WEEK -> {
            val base = fullLabelForSegment(period, from, to)
            // Weeks are compared by their Mondays, so any day of the week matches the current
            // week.
            val isCurrentWeek = startOfWeek(today) == startOfWeek(from)
            if (isCurrentWeek) "Текущая неделя, $base" else base
        }

        PeriodFilter.MONTH -> "Выбрано: ${monthFull[from.monthValue - 1]}"
    }

    fun startOfDayMillis(date: LocalDate, zoneId: ZoneId = ZoneId.systemDefault()) =
        date.atStartOfDay(zoneId).toInstant().toEpochMilli()

    /**
     * LocalTime.MAX is the last nanosecond of the day; converting it to milliseconds keeps the
     * day's last millisecond.
     */
    fun endOfDayMillis(date: LocalDate, zoneId: ZoneId = ZoneId.systemDefault()) =
        date.atTime(LocalTime.MAX).atZone(zoneId).toInstant().toEpochMilli()

    /**
     * Any text that is not an ISO date, such as a "W-" or month key, is returned unchanged instead
     * of failing.
     */
    fun shortLabel(dateKey: String): String = try {
        LocalDate.parse(dateKey).format(shortFmt)
    } catch (e: Throwable) {
        dateKey
    }

    fun fullLabel(dateKey: String): String = try {
        LocalDate.parse(dateKey).format(dayMonthFmt)
    } catch (e: Throwable) {
        dateKey
    }

    fun rangeChipLabel(from: LocalDate, to: LocalDate): String =
        "${from.format(rangeFmt)} – ${to.format(rangeFmt)}"

    /**
     * Reading the value in UTC means a UTC-midnight timestamp gives its calendar day whatever the
     * device zone is.
     */
    fun localDateFromUtcMillis(ms: Long): LocalDate =
        Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate()

    fun formatShiftInterval(startMillis: Long, endMillis: Long, zoneId: ZoneId = ZoneId.systemDefault()): String {
        val start = Instant.ofEpochMilli(startMillis).atZone(zoneId).toLocalDateTime()
        val end = Instant.ofEpochMilli(endMillis).atZone(zoneId).toLocalDateTime()
        // Only the start's date is printed, so a shift that crosses midnight shows the end time
        // without its own date.
        return "${start.format(dayMonthFmt)}, ${start.format(timeFmt)} – ${end.format(timeFmt)}"
    }
}
