/*
 * Holds the immutable UI state for the shift screen: the car list and selection, the active shift
 * and its timer, start and finish form inputs kept as raw strings, rent and dialog flags, and
 * messages. Two derived properties parse those strings on each read, treating a comma as a decimal
 * point, to give the rent amount to charge and the net profit for the finish preview.
 */
package ru.galritro.calctaxi.ui.shift

import ru.galritro.calctaxi.data.local.prefs.UserPreferences
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.usecase.ShiftCalculationResult

data class ShiftUiState(
    val cars: List<Car> = emptyList(),
    val selectedCar: Car? = null,
    val activeShift: Shift? = null,
    val elapsedMillis: Long = 0L,
    val hasCars: Boolean = false,
    val garageEmpty: Boolean = true,
    val startOdo: String = "",
    val startBalance: String = "0",
    /** Аренда авто за сегодняшний день. */
    val todayRent: DailyRent? = null,
    /** Введённая вручную сумма аренды (если переопределяем дефолт авто). */
    val rentAmountInput: String = "",
    /** Отметка «Уплачена». */
    val rentPaid: Boolean = true,
    val showRentEditor: Boolean = false,
    val showRentCloseReminder: Boolean = false,
    val showFinishDialog: Boolean = false,
    val endOdo: String = "",
    val endBalance: String = "",
    val ordersCount: String = "",
    val fuelConsumption: String = "",
    val fuelPrice: String = "",
    val fuelExpenseInput: String = "",
    val fuelExpenseManual: Boolean = false,
    val storedFuelPrice: Double = UserPreferences.DEFAULT_FUEL_PRICE,
    val preview: ShiftCalculationResult? = null,
    val showCarPicker: Boolean = false,
    /** Показывать диалог начала аренды. */
    val showRentStartDialog: Boolean = false,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
    val prefilledForCarId: Long? = null,
    val isLoading: Boolean = false,
    val lastFinishedCarId: Long? = null,
) {
    /**
     * Takes the first non-null source in order: today's recorded rent, then the typed amount, then
     * the car's default, then 0.0. For example, with no rent recorded, an input of "1500,5" gives
     * 1500.5, and a blank input falls through to the car default.
     */
    val pendingRentAmount: Double
        get() = todayRent?.rentAmount
            ?: rentAmountInput.replace(',', '.').toDoubleOrNull()
            ?: selectedCar?.defaultRentCost
            ?: 0.0

    /** Чистая прибыль по предпросмотру с учётом введённого расхода на топливо. */
    val effectiveNetProfit: Double
        get() {
            // With no calculation preview, profit is reported as 0.0.
            val preview = preview ?: return 0.0
            // Empty or unparseable fuel input counts as zero expense rather than an error.
            val fuel = fuelExpenseInput.replace(',', '.').toDoubleOrNull() ?: 0.0
            // Fuel comes from the typed input, not from the preview; for example, gross 5000, fuel
            // "800" and amortization 300 give 3900.
            return preview.grossIncome - fuel - preview.amortizationExpense
        }
}
