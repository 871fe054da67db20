/*
 * Builds the shift screen state for a taxi driver by merging repository flows (active cars, the
 * active shift, the selected car id and the default fuel price) with the editable form and a
 * ticking timer into a single uiState. Background collectors started in init react to that state:
 * they follow the chosen car's rent for today, start or stop the timer, toggle the rent reminder
 * and prefill the form. Starting a shift goes through onStartShiftClick, which validates, may open
 * a rent dialog and emits an ads event, and then startShift, which validates again and runs
 * StartShiftJob. Finishing opens a prefilled dialog, recomputes a preview on each edit, then saves
 * the shift, fuel price and odometer before resetting the form. User actions read uiState.value as
 * a snapshot of the latest combined state.
 */
package ru.galritro.calctaxi.ui.shift

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.data.local.prefs.UserPreferences
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.data.repository.DailyRentRepository
import ru.galritro.calctaxi.data.repository.ShiftRepository
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.model.isRented
import ru.galritro.calctaxi.domain.usecase.CalculateShiftResultUseCase
import ru.galritro.calctaxi.domain.usecase.ShiftCalculationInput
import ru.galritro.calctaxi.util.DateKeys

/**
 * Several dependencies are public vals, and the view model itself is passed to helpers such as
 * StartShiftJob, RentFormCollector and PrefillFormCollector.
 */
class ShiftViewModel(
    private val carRepository: CarRepository,
    val shiftRepository: ShiftRepository,
    val dailyRentRepository: DailyRentRepository,
    val userPreferences: UserPreferences,
    private val calculateShiftResult: CalculateShiftResultUseCase
) : ViewModel() {

    /**
     * Holds the user's inputs, dialog flags and messages as a full ShiftUiState; uiState overlays
     * the repository snapshot and timer onto it.
     */
    val form = MutableStateFlow(ShiftUiState())
    /**
     * Milliseconds since the open shift started, or 0 when no timer runs.
     */
    private val elapsedMillisState = MutableStateFlow(0L)
    /**
     * With no collector the event is lost. With a collector, one event can wait in the buffer, and
     * a tryEmit while that slot is full returns false and drops the event.
     */
    private val adsEvents = MutableSharedFlow<ShiftAdsEvent>(extraBufferCapacity = 1)
    val shiftAdsEvents: SharedFlow<ShiftAdsEvent> = adsEvents.asSharedFlow()
    /**
     * Kept so each new observeRentFor or startTimer call cancels the previous coroutine instead of
     * running two at once.
     */
    private var rentObserveJob: Job? = null
    private var timerJob: Job? = null

    /**
     * combine emits nothing until all four sources have emitted at least once, so uiState keeps
     * its initial default until then.
     */
    private val base: Flow<BaseSnapshot> = combine(
        carRepository.observeActiveCars(),
        shiftRepository.observeActiveShift(),
        userPreferences.selectedCarId,
        userPreferences.defaultFuelPrice
    ) { cars, shift, selectedId, fuelPrice ->
        BaseSnapshot(cars, shift, selectedId, fuelPrice)
    }

    /**
     * WhileSubscribed(5000) keeps the count query alive for 5 seconds after the last subscriber
     * leaves. False is shown until the first count arrives.
     */
    val hasCars: StateFlow<Boolean> = carRepository.observeActiveCount()
        .map { it > 0 }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Every form edit and every timer tick re-runs this combine through a fresh UiStateCombiner.
     */
    val uiState: StateFlow<ShiftUiState> = combine(base, form, elapsedMillisState) { snapshot, form, elapsed ->
        UiStateCombiner().combine(snapshot, form, elapsed)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ShiftUiState())

    init {
        // Resolves the effective car as the selected id if present, otherwise the first active
        // car, or null for an empty garage. distinctUntilChanged skips equal repeats so the rent
        // observation is not restarted needlessly.
        viewModelScope.launch {
            combine(
                carRepository.observeActiveCars(),
                userPreferences.selectedCarId
            ) { cars, selectedId ->
                cars.find { it.id == selectedId } ?: cars.firstOrNull()
            }.distinctUntilChanged().collect { car ->
                observeRentFor(car)
            }
        }
        viewModelScope.launch {
            // Only a shift without endTime drives the timer. Because elapsed ticks re-emit
            // uiState, distinctUntilChanged on the start time keeps each tick from restarting the
            // timer.
            uiState.map { state ->
                state.activeShift?.takeIf { it.endTime == null }?.startTime
            }.distinctUntilChanged().collect { startTime ->
                if (startTime != null) startTimer(startTime) else stopTimer()
            }
        }
        viewModelScope.launch {
            uiState.map { state ->
                val shift = state.activeShift
                // A missing shift, a closed shift or a non-rent car all collapse to the same key,
                // so the reminder is turned off.
                if (shift == null || shift.endTime != null || state.selectedCar?.ownershipType != OwnershipType.RENT) {
                    Triple(null, false, state.showRentCloseReminder)
                } else {
                    Triple(shift.id, state.rentPaid, state.showRentCloseReminder)
                }
            }.distinctUntilChanged().collect { (activeShiftId, rentPaid, reminderVisible) ->
                val shouldShow = activeShiftId != null && !rentPaid
                // Writing only on a mismatch ends the loop through form and uiState. For example,
                // an open shift 7 with rent unpaid and the reminder hidden gives (7,false,false),
                // so form is updated. The next key (7,false,true) already matches, so nothing more
                // is written.
                if (shouldShow != reminderVisible) {
                    form.update { it.copy(showRentCloseReminder = shouldShow) }
                }
            }
        }
        viewModelScope.launch {
            ShiftStateTripleFlow(uiState).collect(PrefillFormCollector(this@ShiftViewModel))
        }
    }

    /**
     * The preference write suspends before the picker closes. The new selected id then reaches
     * observeRentFor through the collector in init.
     */
    fun selectCar(carId: Long) {
        viewModelScope.launch {
            userPreferences.setSelectedCarId(carId)
            form.update { it.copy(showCarPicker = false) }
        }
    }

    /**
     * Cancels the previous rent observation first. The date key is taken once per call, so the
     * observed day changes only when this is called again.
     */
    fun observeRentFor(car: Car?) {
        rentObserveJob?.cancel()
        if (car == null || car.ownershipType != OwnershipType.RENT) {
            form.update { it.copy(todayRent = null, rentAmountInput = "", showRentEditor = false) }
            return
        }
        val today = DateKeys.today()
        rentObserveJob = viewModelScope.launch {
            dailyRentRepository.observeForCarOnDate(car.id, today).collect(RentFormCollector(this@ShiftViewModel, car))
        }
    }

    /**
     * Editing the odometer or the balance also clears a pending error.
     */
    fun onStartOdoChange(value: String) = form.update { it.copy(startOdo = value, errorMessage = null) }
    fun onStartBalanceChange(value: String) = form.update { it.copy(startBalance = value, errorMessage = null) }
    fun onRentAmountChange(value: String) = form.update { it.copy(rentAmountInput = value) }
    fun onRentPaidChange(paid: Boolean) = form.update { it.copy(rentPaid = paid) }
    fun showRentEditor() = form.update { it.copy(showRentEditor = true) }
    fun showCarPicker(show: Boolean) = form.update { it.copy(showCarPicker = show) }

    /**
     * A comma is accepted as the decimal separator: "1500,5" parses as 1500.5. Zero is allowed and
     * negatives are rejected. After saving, the input is rewritten via formatNumber, so 1500.0
     * shows as "1500".
     */
    fun saveTodayRent() {
        val state = uiState.value
        val car = state.selectedCar ?: return
        if (car.ownershipType != OwnershipType.RENT) return
        val amount = state.rentAmountInput.replace(',', '.').toDoubleOrNull()
        if (amount == null || amount < 0.0) {
            form.update { it.copy(errorMessage = "Некорректная сумма аренды") }
            return
        }
        viewModelScope.launch {
            upsertTodayRent(this@ShiftViewModel, state, car, amount)
            form.update {
                it.copy(
                    rentAmountInput = formatNumber(amount),
                    showRentEditor = false
                )
            }
        }
    }

    /**
     * Checks run in order: no open shift, a car exists, both start fields parse. An owned car
     * emits the ads event right away; a rented car first shows the rent dialog.
     */
    fun onStartShiftClick() {
        val state = uiState.value
        if (state.activeShift != null) {
            form.update { it.copy(errorMessage = "Смена уже активна") }
            return
        }
        val car = state.selectedCar
        if (car == null) {
            form.update { it.copy(errorMessage = "Добавьте автомобиль в гараж") }
            return
        }
        val startOdo = state.startOdo.replace(',', '.').toDoubleOrNull()
        val startBalance = state.startBalance.replace(',', '.').toDoubleOrNull()
        if (startOdo == null || startBalance == null) {
            form.update { it.copy(errorMessage = "Заполните одометр и стартовый баланс") }
            return
        }
        if (!car.isRented) {
            // The Boolean result of tryEmit is ignored, so an event dropped by a full buffer goes
            // unnoticed.
            adsEvents.tryEmit(ShiftAdsEvent.ShowBeforeStartShift)
            return
        }
        form.update { it.copy(showRentStartDialog = true, errorMessage = null) }
    }

    fun dismissRentStartDialog() = form.update { it.copy(showRentStartDialog = false) }
    /**
     * Closes the dialog and emits the same pre-start ads event that an owned car gets directly.
     */
    fun confirmRentAndStartShift() {
        form.update { it.copy(showRentStartDialog = false) }
        adsEvents.tryEmit(ShiftAdsEvent.ShowBeforeStartShift)
    }

    /**
     * Repeats the checks of onStartShiftClick against the current state.
     */
    fun startShift() {
        val state = uiState.value
        if (state.activeShift != null) {
            form.update { it.copy(errorMessage = "Смена уже активна") }
            return
        }
        val car = state.selectedCar
        if (car == null) {
            form.update { it.copy(errorMessage = "Добавьте автомобиль в гараж") }
            return
        }
        val startOdo = state.startOdo.replace(',', '.').toDoubleOrNull()
        val startBalance = state.startBalance.replace(',', '.').toDoubleOrNull()
        if (startOdo == null || startBalance == null) {
            form.update { it.copy(errorMessage = "Заполните одометр и стартовый баланс") }
            return
        }
        // The info message is set only after StartShiftJob.run returns, using the values validated
        // from this snapshot.
        viewModelScope.launch {
            StartShiftJob(car, this@ShiftViewModel, state, startOdo, startBalance).run()
            form.update { it.copy(infoMessage = "Смена начата") }
        }
    }

    /**
     * Does nothing without an open shift. The end odometer starts equal to the start odometer, and
     * the fuel price is the stored default read once via first(). The preview stays empty until
     * the first edit.
     */
    fun openFinishDialog() {
        val state = uiState.value
        val car = state.selectedCar
        val shift = state.activeShift ?: return
        viewModelScope.launch {
            val defaultFuelPrice = userPreferences.defaultFuelPrice.first()
            form.update {
                it.copy(
                    showFinishDialog = true,
                    endOdo = formatNumber(shift.startOdo),
                    endBalance = "",
                    ordersCount = "",
                    fuelConsumption = car?.defaultFuelConsumption?.let(::formatNumber).orEmpty(),
                    fuelPrice = formatNumber(defaultFuelPrice),
                    fuelExpenseInput = "",
                    fuelExpenseManual = false,
                    preview = null,
                    errorMessage = null
                )
            }
        }
    }

    fun closeFinishDialog() {
        form.update {
            it.copy(
                showFinishDialog = false,
                fuelExpenseInput = "",
                fuelExpenseManual = false,
                preview = null
            )
        }
    }

    /**
     * Each edit to a field used in the calculation triggers recomputePreview.
     */
    fun onEndOdoChange(value: String) {
        form.update { it.copy(endOdo = value) }
        recomputePreview()
    }

    fun onEndBalanceChange(value: String) {
        form.update { it.copy(endBalance = value) }
        recomputePreview()
    }

    /**
     * Only digits are kept ("12a3" becomes "123"). No preview is computed because the order count
     * is not part of the calculation input.
     */
    fun onOrdersCountChange(value: String) {
        form.update { it.copy(ordersCount = value.filter(Char::isDigit)) }
    }

    /**
     * Input that is not decimal is ignored as a whole. Changing consumption or price clears the
     * manual flag so the fuel expense follows the calculation again.
     */
    fun onFuelConsumptionChange(value: String) {
        if (!isDecimalInput(value)) return
        form.update { it.copy(fuelConsumption = value, fuelExpenseManual = false) }
        recomputePreview()
    }

    fun onFuelPriceChange(value: String) {
        if (!isDecimalInput(value)) return
        form.update { it.copy(fuelPrice = value, fuelExpenseManual = false) }
        recomputePreview()
    }

    /**
     * Sets the manual flag so later previews keep the typed fuel expense instead of overwriting
     * it.
     */
    fun onFuelExpenseInputChange(value: String) {
        if (isDecimalInput(value)) {
            form.update {
                it.copy(
                    fuelExpenseInput = value,
                    fuelExpenseManual = true,
                    errorMessage = null
                )
            }
        }
    }

    /**
     * Inputs come from form.value, which already holds the edit just made, while uiState.value may
     * not have caught up yet. Any unparsable field returns early and leaves the previous preview
     * in place.
     */
    private fun recomputePreview() {
        val input = form.value
        val shift = uiState.value.activeShift ?: return
        val car = uiState.value.selectedCar ?: return
        val endOdo = input.endOdo.replace(',', '.').toDoubleOrNull() ?: return
        val endBalance = input.endBalance.replace(',', '.').toDoubleOrNull() ?: return
        val fuelConsumption = input.fuelConsumption.replace(',', '.').toDoubleOrNull() ?: return
        val fuelPrice = input.fuelPrice.replace(',', '.').toDoubleOrNull() ?: return
        val result = calculateShiftResult(
            ShiftCalculationInput(
                startOdo = shift.startOdo,
                endOdo = endOdo,
                startBalance = shift.startBalance,
                endBalance = endBalance,
                fuelConsumption = fuelConsumption,
                fuelPrice = fuelPrice,
                ownershipType = car.ownershipType,
                amortizationPerKm = car.defaultAmortizationPerKm
            )
        )
        // Automatic mode copies the calculated fuel expense into the field; manual mode leaves the
        // user's value.
        form.update {
            it.copy(
                preview = result,
                fuelExpenseInput = if (it.fuelExpenseManual) {
                    it.fuelExpenseInput
                } else {
                    formatNumber(result.fuelExpense)
                }
            )
        }
    }

    /**
     * An empty order count becomes 0. An end odometer equal to the start is accepted; only a
     * smaller one is rejected.
     */
    fun finishShift() {
        val state = uiState.value
        val shift = state.activeShift ?: return
        val car = state.selectedCar ?: return
        val endOdo = state.endOdo.replace(',', '.').toDoubleOrNull()
        val endBalance = state.endBalance.replace(',', '.').toDoubleOrNull()
        val fuelConsumption = state.fuelConsumption.replace(',', '.').toDoubleOrNull()
        val fuelPrice = state.fuelPrice.replace(',', '.').toDoubleOrNull()
        val ordersCount = state.ordersCount.toIntOrNull() ?: 0
        if (endOdo == null || endBalance == null || fuelConsumption == null || fuelPrice == null) {
            form.update { it.copy(errorMessage = "Заполните все поля завершения") }
            return
        }
        if (endOdo < shift.startOdo) {
            form.update { it.copy(errorMessage = "Конечный одометр меньше стартового") }
            return
        }

        val result = calculateShiftResult(
            ShiftCalculationInput(
                startOdo = shift.startOdo,
                endOdo = endOdo,
                startBalance = shift.startBalance,
                endBalance = endBalance,
                fuelConsumption = fuelConsumption,
                fuelPrice = fuelPrice,
                ownershipType = car.ownershipType,
                amortizationPerKm = car.defaultAmortizationPerKm
            )
        )

        viewModelScope.launch {
            // Net profit uses the fuel expense in the form, not result.fuelExpense, and an empty
            // field counts as 0. For example, gross 3000, fuel 500 and amortization 200 give 2300.
            val fuelExpense = state.fuelExpenseInput.replace(',', '.').toDoubleOrNull() ?: 0.0
            val amortizationExpense = result.amortizationExpense
            val netProfit = result.grossIncome - fuelExpense - amortizationExpense

            val finishedShift = shift.copy(
                endTime = System.currentTimeMillis(),
                endOdo = endOdo,
                endBalance = endBalance,
                ordersCount = ordersCount,
                fuelConsumption = fuelConsumption,
                fuelPrice = fuelPrice,
                fuelExpense = fuelExpense,
                rentExpenseForShift = result.rentExpenseForShift,
                amortizationExpense = amortizationExpense,
                netProfit = netProfit
            )
            // The writes run in sequence: the finished shift, the fuel price as the new default,
            // then the car's odometer set to endOdo.
            shiftRepository.updateShift(finishedShift)
            userPreferences.setDefaultFuelPrice(fuelPrice)
            carRepository.updateOdometer(car.id, endOdo)

            // Prepares the next shift with the start odometer set to this end odometer and the
            // balance at "0". toInt truncates, so 2300.7 is shown as 2300.
            form.update {
                it.copy(
                    showFinishDialog = false,
                    fuelExpenseInput = "",
                    fuelExpenseManual = false,
                    preview = null,
                    errorMessage = null,
                    startOdo = formatNumber(endOdo),
                    startBalance = "0",
                    infoMessage = "Смена сохранена. Чистая прибыль: ${netProfit.toInt()} ₽",
                    lastFinishedCarId = car.id
                )
            }
            // The after-finish ads event is emitted only once all writes and the form reset are
            // done.
            adsEvents.tryEmit(ShiftAdsEvent.ShowAfterFinishShift)
        }
    }

    fun consumeMessages() {
        form.update { it.copy(errorMessage = null, infoMessage = null) }
    }

    /**
     * An empty string is allowed so a field can be cleared completely.
     */
    private fun isDecimalInput(value: String): Boolean {
        return value.isEmpty() || DecimalInputRegex.matches(value)
    }

    /**
     * Elapsed time is measured from the shift's stored startTime, not from when the timer began,
     * so a restored shift shows its real duration. It updates about once per second.
     */
    fun startTimer(startTime: Long) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (isActive) {
                elapsedMillisState.value = System.currentTimeMillis() - startTime
                delay(1000)
            }
        }
    }

    /**
     * Resetting to 0 keeps a finished shift from showing a stale duration.
     */
    fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
        elapsedMillisState.value = 0L
    }

    /**
     * Whole values drop the ".0": 42.0 becomes "42" and 42.5 stays "42.5". Beyond the Long range,
     * toLong saturates, the comparison fails and toString gives forms like "1.0E20".
     */
    fun formatNumber(value: Double): String {
        return if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()
    }

    /**
     * selectedId is the raw preference and may name a car that is no longer active.
     */
    data class BaseSnapshot(
        val cars: List<Car>,
        val activeShift: Shift?,
        val selectedId: Long?,
        val fuelPrice: Double
    )

    /**
     * For example "12,5", ".5" and "12." match, but "1.2.3" and "-1" do not.
     */
    private companion object {
        // Digits with at most one decimal separator (dot or comma)
        val DecimalInputRegex = Regex("^\\d*[.,]?\\d*$")
    }
}
