package ru.galritro.calctaxi.util

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.model.StatsSummary
import ru.galritro.calctaxi.domain.model.displayName

/**
 * Генерация CSV-отчёта за период статистики.
 *
 *  * Разделитель — точка с запятой (`;`).
 *  * Десятичный разделитель в денежных, дистанционных и литровых значениях — точка
 *    (`1500.50`): формируем через `Locale.US`.
 *  * Дата из миллисекунд подсчитывается в переданной зоне, по умолчанию
 *    [ZoneId.systemDefault].
 *  * Сверху — сводка, затем пустая строка и таблица смен.
 *  * Каждое строковое значение проходит через [escape], который оборачивает
 *    в кавычки при наличии `;`, `"` или `\n`; двойные кавычки внутри удваиваются.
 *
 * Расчёт `rentPerShift` — тривиальная дата-привязка: берём дату смены
 * (по local date, а не UTC!) и кладём аренду один раз на ключ
 * (carId, localDate). Иначе две смены одного авто в один день
 * задвоят расход на аренду.
 */
object StatsCsvExporter {

    private val RUSSIAN = Locale.forLanguageTag("ru")
    private val DATETIME_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", RUSSIAN)

    private val headers = listOf(
        "Дата и время старта",
        "Дата и время завершения",
        "Время на линии (чч:мм)",
        "Автомобиль (Марка и госномер)",
        "Пробег за смену (км)",
        "Количество поездок",
        "Доход по балансу / Касса (₽)",
        "Расход топлива (л)",
        "Расходы на топливо (₽)",
        "Аренда авто (₽)",
        "Чистая прибыль (₽)",
        "Прибыль в час (₽/ч)",
    )

    /**
     * Собирает CSV для закрытых смен. Открытая смена (без `endTime`) исключается.
     */
    fun buildCsv(
        shifts: List<Shift>,
        carsById: Map<Long, Car>,
        rentByCarDate: Map<String, Double>,
        summary: StatsSummary? = null,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): String {
        val rowsList = mutableListOf<List<String>>()
        val seenCarDates = LinkedHashSet<String>()
        var totalRent = 0.0

        val closed = shifts.filter { it.endTime != null }
        for (shift in closed.sortedBy { it.startTime }) {
            // endTime cannot be null here, because closed holds only shifts with endTime.
            val endTime = shift.endTime!!
            val car = carsById[shift.carId]
            // The date comes from startTime in zoneId, so a shift crossing midnight belongs to its
            // start date.
            val localDate = Instant.ofEpochMilli(shift.startTime)
                .atZone(zoneId).toLocalDate().toString() // ISO yyyy-MM-dd
            val key = "${shift.carId}|$localDate"
            // Rent is taken only for the first shift seen per car and local date; later shifts
            // that day get 0.0, so two shifts of one car in one day count the rent once. The sort
            // by startTime puts it on the earliest shift. The key must match the rentByCarDate
            // keys exactly, as "carId|yyyy-MM-dd".
            val rent = if (seenCarDates.add(key)) rentByCarDate[key] ?: 0.0 else 0.0
            totalRent += rent

            // Row profit is shift.netProfit minus the rent placed on this row.
            val netProfit = shift.netProfit - rent
            // Example: 5_400_000 ms gives 1.5 h, and a net profit of 3000 gives 2000 per hour.
            val hours = shift.durationMillis / 3_600_000.0
            // A zero-length shift gets 0.0 instead of Infinity or NaN.
            val perHour = if (hours > 0) netProfit / hours else 0.0

            rowsList += listOf(
                formatDateTime(shift.startTime, zoneId),
                formatDateTime(endTime, zoneId),
                Formatters.durationHm(shift.durationMillis),
                carLabel(car),
                formatNumber(shift.totalDistance),
                shift.ordersCount.toString(),
                formatNumber(shift.grossIncome),
                formatLiters(shift.fuelLiters),
                formatNumber(shift.fuelExpense),
                formatNumber(rent),
                formatNumber(netProfit),
                formatNumber(perHour),
            )
        }

        // A passed summary is printed as given and not checked against the rows. The computed
        // fallback subtracts the same totalRent that the rows used.
        val totals = summary ?: StatsSummary(
            closed.sumOf { it.netProfit } - totalRent,
            closed.sumOf { it.totalDistance },
            closed.sumOf { it.fuelExpense },
            closed.sumOf { it.fuelLiters },
            totalRent,
            closed.sumOf { it.amortizationExpense },
            closed.sumOf { it.ordersCount },
            closed.sumOf { it.grossIncome },
            closed.size,
            closed.sumOf { it.durationMillis },
        )

        val sb = StringBuilder()
        appendSummaryHeader(sb, totals)
        // Every summary line already ends with '\n', so this leaves an empty line before the
        // table.
        sb.append('\n')

        sb.append(headers.joinToString(";") { escape(it) }).append('\n')
        for (row in rowsList) {
            sb.append(row.joinToString(";") { escape(it) }).append('\n')
        }
        return sb.toString()
    }

    private fun appendSummaryHeader(sb: StringBuilder, totals: StatsSummary) {
        sb.append(escape("Сводка отчёта CalcTaxi")).append('\n')
        appendKv(sb, "Смен", totals.shiftsCount.toString())
        appendKv(sb, "Касса (₽)", formatNumber(totals.grossIncome))
        appendKv(sb, "Пробег (км)", formatNumber(totals.totalDistance))
        appendKv(sb, "Общий расход топлива (л)", formatLiters(totals.totalFuelLiters))
        appendKv(sb, "Расходы на топливо (₽)", formatNumber(totals.fuelExpense))
        appendKv(sb, "Аренда авто (₽)", formatNumber(totals.rentExpense))
        appendKv(sb, "Чистая прибыль (₽)", formatNumber(totals.netProfit))
        appendKv(sb, "Прибыль в час (₽/ч)", formatNumber(totals.hourlyProfit))
    }

    private fun appendKv(sb: StringBuilder, key: String, value: String) {
        sb.append(escape(key)).append(';').append(escape(value)).append('\n')
    }

    private fun carLabel(car: Car?): String {
        if (car == null) return "—"
        val plate = car.plateNumber?.takeIf { it.isNotBlank() }
            ?.let { PlateNumberFormatter.visual(it) }
        return if (plate != null) "${car.displayName} ($plate)" else car.displayName
    }

    private fun formatDateTime(millis: Long, zoneId: ZoneId): String =
        Instant.ofEpochMilli(millis).atZone(zoneId).format(DATETIME_FMT)

    /**
     * Locale.US keeps a dot as the decimal mark: 1500.5 becomes "1500.50".
     */
    private fun formatNumber(value: Double): String =
        String.format(Locale.US, "%.2f", value)

    private fun formatLiters(value: Double): String =
        String.format(Locale.US, "%.1f", value)

    /**
     * Экранирует CSV-значение: оборачивает в кавычки, если содержит разделитель,
     * кавычку или перевод строки; внутренние кавычки удваиваем.
     */
    private fun escape(value: String): String {
        val needsQuotes = value.contains(';') || value.contains('"') || value.contains('\n')
        // The text changes only if it contains a quote, and then needsQuotes is true. Example: a"b
        // becomes "a""b".
        val doubled = value.replace("\"", "\"\"")
        return if (needsQuotes) "\"$doubled\"" else doubled
    }
}
