/*
 * Turns money, distance, fuel volume, duration and chart values into display strings with unit
 * suffixes. Money and distance go through three shared ru-RU NumberFormat instances, limited to 0,
 * 2 or 1 fraction digits. Liters, cubic meters, ₽/км and hours use String.format with the device
 * default locale, so their decimal separator can differ from money values. The chart helpers
 * choose a formatter for each StatChartMetric: a full value with its unit for labels, and a bare
 * number for axis ticks.
 */
package ru.galritro.calctaxi.util

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import ru.galritro.calctaxi.domain.model.StatChartMetric

internal val ruLocale: Locale = Locale.forLanguageTag("ru-RU")

object Formatters {
    // Whole rubles with ru-RU grouping; DecimalFormat rounds HALF_EVEN by default, so 1234.5
    // becomes "1 234".
    private val money: NumberFormat = NumberFormat.getNumberInstance(ruLocale).apply {
        maximumFractionDigits = 0
        minimumFractionDigits = 0
    }
    // Up to two decimals, and trailing zeros are dropped: 12.50 becomes "12,5".
    private val moneyPrecise: NumberFormat = NumberFormat.getNumberInstance(ruLocale).apply {
        maximumFractionDigits = 2
        minimumFractionDigits = 0
    }
    private val distance: NumberFormat = NumberFormat.getNumberInstance(ruLocale).apply {
        maximumFractionDigits = 1
        minimumFractionDigits = 0
    }

    fun rub(value: Double, precise: Boolean = false): String =
        (if (precise) moneyPrecise else money).format(value) + " ₽"

    fun km(value: Double): String =
        distance.format(value) + " км"

    // Uses the default locale rather than ruLocale, so the decimal mark follows the device
    // setting.
    fun liters(value: Double): String =
        String.format(Locale.getDefault(), "%.1f л", value)

    fun cubicMeters(value: Double): String =
        String.format(Locale.getDefault(), "%.1f м³", value)

    fun fuelVolume(value: Double, useCubicMeters: Boolean): String =
        if (useCubicMeters) cubicMeters(value) else liters(value)

    fun fuelMetricLine(volume: Double, expenseRub: Double, useCubicMeters: Boolean): String =
        fuelVolume(volume, useCubicMeters) + " / " + rub(expenseRub)

    fun litersPer100(value: Double): String =
        distance.format(value) + " л/100км"

    // Negative input clamps to zero and milliseconds truncate to whole seconds. Hours are not
    // wrapped at 24: 90_061_000 ms gives 90061 s, which prints as "25:01:01".
    fun duration(millis: Long): String {
        val total = millis.coerceAtLeast(0L) / 1000L
        val h = total / 3600L
        val m = (total % 3600L) / 60L
        val s = total % 60L
        return String.format("%02d:%02d:%02d", h, m, s)
    }

    // Truncates to whole minutes: 5_399_999 ms gives 89 min, which prints as "01:29".
    fun durationHm(millis: Long): String {
        val total = millis.coerceAtLeast(0L)
        val totalMin = total / 60_000L
        val h = totalMin / 60L
        val m = totalMin % 60L
        return String.format("%02d:%02d", h, m)
    }

    fun rubPerHour(value: Double): String =
        money.format(value) + " ₽/ч"

    // The sign comes from the raw value and the digits from its rounded magnitude, so -0.4 prints
    // as "−0 ₽/ч". The U+2212 minus sign is used, not a hyphen.
    fun signedRubPerHour(value: Double): String {
        val base = rubPerHour(abs(value))
        return when {
            value > 0.0 -> "+$base"
            value < 0.0 -> "\u2212$base"
            else -> base
        }
    }

    fun rubPerKm(value: Double): String =
        String.format(Locale.getDefault(), "%.1f ₽/км", value)

    fun hours(value: Double): String =
        String.format(Locale.getDefault(), "%.1f ч", value)

    // Money metrics show kopecks. Trip count truncates toward zero and appends metric.unit.
    fun chartMetricValue(metric: StatChartMetric, value: Double): String =
        when (metric) {
            StatChartMetric.NET_PROFIT,
            StatChartMetric.FUEL_COST,
            StatChartMetric.AVERAGE_CHECK,
            -> rub(value, precise = true)

            StatChartMetric.INCOME_PER_HOUR -> rubPerHour(value)
            StatChartMetric.DISTANCE -> km(value)
            StatChartMetric.COST_PER_KM -> rubPerKm(value)
            StatChartMetric.TRIPS_COUNT -> "${value.toInt()} ${metric.unit}"
            StatChartMetric.DRIVING_TIME -> hours(value)
        }

    // Ticks carry no unit. All four money metrics, including income per hour, are shown as whole
    // rubles.
    fun chartAxisTick(metric: StatChartMetric, value: Double): String =
        when (metric) {
            StatChartMetric.NET_PROFIT,
            StatChartMetric.FUEL_COST,
            StatChartMetric.AVERAGE_CHECK,
            StatChartMetric.INCOME_PER_HOUR,
            -> money.format(value)

            StatChartMetric.DISTANCE -> distance.format(value)
            StatChartMetric.COST_PER_KM,
            StatChartMetric.DRIVING_TIME,
            -> String.format(Locale.getDefault(), "%.1f", value)

            StatChartMetric.TRIPS_COUNT -> value.toInt().toString()
        }
}
