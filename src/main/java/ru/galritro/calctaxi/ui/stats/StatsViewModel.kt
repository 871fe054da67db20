/*
 * Drives the statistics screen from user choices held in private state flows. The active cars,
 * car, period and custom range are combined into filters, and uiState merges those with the
 * selection, edit dialog, message and last loaded data into a StatsUiState. A collector started in
 * init reloads the dashboard off the main thread whenever the filters or a reload counter change,
 * then stores the result and preselects a segment. Shift edits and deletions write through the
 * repositories and bump the counter to force that reload. CSV export reads the current uiState,
 * writes a file to the cache directory and emits a share request.
 */
package ru.galritro.calctaxi.ui.stats

import android.content.Context
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.data.repository.DailyRentRepository
import ru.galritro.calctaxi.data.repository.ShiftRepository
import ru.galritro.calctaxi.data.repository.StatsRepository
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.ChartPoint
import ru.galritro.calctaxi.domain.model.PeriodFilter
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.model.StatChartMetric
import ru.galritro.calctaxi.domain.model.StatsSummary
import ru.galritro.calctaxi.domain.usecase.CalculateShiftResultUseCase
import ru.galritro.calctaxi.domain.usecase.ShiftCalculationInput
import ru.galritro.calctaxi.util.DateKeys
import ru.galritro.calctaxi.util.PlateNumberFormatter
import ru.galritro.calctaxi.util.StatsCsvExporter

/**
 * Takes the model, or the brand when the model is blank, and keeps its last space-separated word,
 * e.g. model "Lada Vesta" gives "Vesta". The brand is the final fallback when that word is blank.
 */
fun Car.statsChipLabel(): String {
    val raw = model.ifBlank { brand }
    val shortModel = raw.trim().split(" ").lastOrNull().orEmpty().ifBlank { brand }
    return PlateNumberFormatter.formatCarShortLabel(shortModel, plateNumber.orEmpty())
}

class StatsViewModel(
    private val carRepository: CarRepository,
    private val statsRepository: StatsRepository,
    private val shiftRepository: ShiftRepository,
    private val dailyRentRepository: DailyRentRepository,
    private val calculateShiftResult: CalculateShiftResultUseCase,
) : ViewModel() {
    /**
     * A null value means no car is chosen; with exactly one active car, the init collector fills
     * this in.
     */
    private val selectedCarId = MutableStateFlow<Long?>(null)
    private val period = MutableStateFlow(PeriodFilter.DAY)
    private val customFrom = MutableStateFlow<LocalDate?>(null)
    private val customTo = MutableStateFlow<LocalDate?>(null)
    /**
     * -1 means no chart point is selected; each finished reload overwrites it.
     */
    private val selectedPointIndex = MutableStateFlow(-1)
    private val selectedChartMetric = MutableStateFlow(StatChartMetric.NET_PROFIT)
    private val editingShift = MutableStateFlow<Shift?>(null)
    private val message = MutableStateFlow<String?>(null)
    /**
     * Latest dashboard result; it starts in the loading state until the first reload completes.
     */
    private val loaded = MutableStateFlow(LoadedStats())
    /**
     * Its value has no meaning beyond changing it, which makes the reload key differ and forces a
     * fresh load.
     */
    private val reloadTick = MutableStateFlow(0)

    /**
     * There is no replay, so a request emitted while nothing collects is dropped; the one-slot
     * buffer lets emit return without waiting for a slow collector.
     */
    private val shareRequests = MutableSharedFlow<ShareCsvRequest>(extraBufferCapacity = 1)
    val shareCsvRequests: SharedFlow<ShareCsvRequest> = shareRequests.asSharedFlow()

    /** The filters that both uiState and the reload key are built from. */
    private val filters: Flow<Filters> = combine(
        carRepository.observeActiveCars(),
        selectedCarId,
        period,
        customFrom,
        customTo,
    ) { cars, carId, periodValue, from, to ->
        Filters(cars, carId, periodValue, from, to)
    }

    /**
     * The selection fields are grouped in a nested combine because the typed combine overloads
     * take at most five flows. WhileSubscribed(5_000) keeps the upstream running for five seconds
     * after the last subscriber leaves.
     */
    val uiState: StateFlow<StatsUiState> = combine(
        filters,
        combine(
            selectedPointIndex,
            selectedChartMetric,
            editingShift,
            message,
            loaded,
        ) { pointIndex, metric, edit, msg, data ->
            SelectionExtras(pointIndex, metric, edit, msg, data)
        },
    ) { filters, extras ->
        val effectiveCarId = if (filters.cars.size == 1) filters.cars.first().id else filters.carId
        // With exactly one active car, its id is reported as selected whatever selectedCarId
        // holds, matching the id used for loading.
        StatsUiState(
            cars = filters.cars,
            selectedCarId = effectiveCarId,
            period = filters.period,
            customFrom = filters.from,
            customTo = filters.to,
            customRangeLabel = if (filters.from != null && filters.to != null) {
                // A range label is produced only when both custom dates are set.
                DateKeys.rangeChipLabel(filters.from, filters.to)
            } else {
                null
            },
            overallSummary = extras.data.overall,
            chartPoints = extras.data.chartPoints,
            allShifts = extras.data.shifts,
            selectedPointIndex = extras.pointIndex,
            selectedChartMetric = extras.metric,
            editingShift = extras.editShift,
            isLoading = extras.data.isLoading,
            message = extras.message,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StatsUiState())

    init {
        viewModelScope.launch {
            // Pins a lone active car as the selection so later reads of selectedCarId agree with
            // the effective id.
            carRepository.observeActiveCars().collect { cars ->
                if (cars.size == 1) {
                    selectedCarId.value = cars.first().id
                }
            }
        }
        viewModelScope.launch {
            // Each change to any filter or to reloadTick produces a new key; keys are handled one
            // at a time by collect.
            combine(
                filters,
                reloadTick,
            ) { filters, tick ->
                ReloadKey(
                    carId = if (filters.cars.size == 1) filters.cars.first().id else filters.carId,
                    period = filters.period,
                    from = filters.from,
                    to = filters.to,
                    tick = tick,
                )
            }.collect { key ->
                if (key.period == PeriodFilter.CUSTOM && (key.from == null || key.to == null)) {
                    // A custom period without both dates cannot be loaded, so the key is skipped
                    // and the previous data stays.
                    return@collect
                }
                // Only the flag changes, so the previous numbers stay visible while the new load
                // runs.
                loaded.update { it.copy(isLoading = true) }
                val snapshot = withContext(Dispatchers.IO) {
                    statsRepository.loadDashboard(key.period, key.carId, key.from, key.to)
                }
                val segmentTuples = snapshot.segments.map { Triple(it.id, it.fromDate, it.toDate) }
                // Preselects the segment that DateKeys reports as current for this period.
                val selIdx = DateKeys.indexOfCurrentSegment(key.period, segmentTuples)
                loaded.value = LoadedStats(
                    overall = snapshot.overall,
                    chartPoints = snapshot.segments,
                    shifts = snapshot.shifts,
                    isLoading = false,
                )
                // Set after loaded so the index refers to the new chart points; any earlier manual
                // selection is replaced.
                selectedPointIndex.value = selIdx
            }
        }
    }

    /**
     * Has no visible effect while exactly one car is active, because the effective id overrides
     * it.
     */
    fun selectCar(carId: Long?) { selectedCarId.value = carId }

    /**
     * CUSTOM is ignored here, since that period needs dates and is entered only through
     * applyCustomRange.
     */
    fun selectPeriod(filter: PeriodFilter) {
        if (filter != PeriodFilter.CUSTOM) period.value = filter
    }

    /**
     * Picker values are read as UTC millis and ordered, so picking the 10th then the 3rd gives
     * 3rd..10th. The period switches last, so both dates are already non-null when CUSTOM reaches
     * the reload guard.
     */
    fun applyCustomRange(fromMillis: Long, toMillis: Long) {
        val from = DateKeys.localDateFromUtcMillis(fromMillis)
        val to = DateKeys.localDateFromUtcMillis(toMillis)
        customFrom.value = minOf(from, to)
        customTo.value = maxOf(from, to)
        period.value = PeriodFilter.CUSTOM
    }

    fun selectChartMetric(metric: StatChartMetric) { selectedChartMetric.value = metric }

    fun selectPoint(index: Int) {
        // Reads loaded rather than uiState so the index is checked against the latest points;
        // indexes out of range and points without activity are ignored.
        val point = loaded.value.chartPoints.getOrNull(index) ?: return
        if (point.hasActivity) selectedPointIndex.value = index
    }

    fun openShiftDetails(shift: Shift) { editingShift.value = shift }

    fun closeShiftDetails() { editingShift.value = null }

    /**
     * Recomputes the shift's expenses and net profit from its odometer, balance and fuel figures,
     * using the car's ownership type and per-km amortization, then saves the shift and sets the
     * car's odometer to the shift's end reading. Nothing happens if the car is missing or the
     * shift has no end time.
     */
    fun saveEditedShift(updated: Shift) {
        viewModelScope.launch {
            val car = carRepository.getCar(updated.carId) ?: return@launch
            val endTime = updated.endTime ?: return@launch
            val result = calculateShiftResult(
                ShiftCalculationInput(
                    updated.startOdo,
                    updated.endOdo,
                    updated.startBalance,
                    updated.endBalance,
                    updated.fuelConsumption,
                    updated.fuelPrice,
                    car.ownershipType,
                    car.defaultAmortizationPerKm,
                ),
            )
            shiftRepository.updateShift(
                updated.copy(
                    endTime = endTime,
                    fuelExpense = result.fuelExpense,
                    rentExpenseForShift = result.rentExpenseForShift,
                    amortizationExpense = result.amortizationExpense,
                    netProfit = result.netProfit,
                ),
            )
            carRepository.updateOdometer(car.id, updated.endOdo)
            editingShift.value = null
            message.value = "Смена обновлена"
            // Bumping the tick makes the init collector reload, so the stats reflect the saved
            // values.
            reloadTick.update { it + 1 }
        }
    }

    /**
     * Closes the details dialog, posts a message and forces a reload after the delete.
     */
    fun deleteShift(shiftId: Long) {
        viewModelScope.launch {
            shiftRepository.deleteShift(shiftId)
            editingShift.value = null
            message.value = "Смена удалена"
            reloadTick.update { it + 1 }
        }
    }

    /**
     * Clears the one-shot message after the UI has shown it.
     */
    fun consumeMessage() { message.value = null }

    fun exportToExcel(context: Context) = exportCsv(context)

    /**
     * Exports the shifts visible right now, including a point filter, together with daily rent and
     * the summary on screen.
     */
    fun exportCsv(context: Context) {
        viewModelScope.launch {
            val state = uiState.value
            val shifts = state.filteredShifts
            if (shifts.isEmpty()) {
                message.value = "Нет смен для экспорта"
                return@launch
            }
            try {
                val zone = ZoneId.systemDefault()
                val firstMillis = shifts.minOf { it.startTime }
                // An unfinished shift contributes its start time to the upper bound of the rent
                // query.
                val lastMillis = shifts.maxOf { it.endTime ?: it.startTime }
                val firstDate = Instant.ofEpochMilli(firstMillis).atZone(zone).toLocalDate().toString()
                val lastDate = Instant.ofEpochMilli(lastMillis).atZone(zone).toLocalDate().toString()
                // Dates are passed as ISO yyyy-MM-dd strings in the device time zone; a null car
                // id is passed through unchanged.
                val rentMap = dailyRentRepository.rentByCarDate(firstDate, lastDate, state.selectedCarId)
                val carsById = state.cars.associateBy { it.id }
                val summary = state.displayedSummary
                val csv = withContext(Dispatchers.Default) {
                    StatsCsvExporter.buildCsv(shifts, carsById, rentMap, summary)
                }
                // The file name uses today's date, so a second export on the same day overwrites
                // the first.
                val dateStamp = DateTimeFormatter.ISO_LOCAL_DATE.format(LocalDate.now())
                val file = withContext(Dispatchers.IO) {
                    val exportFile = File(context.cacheDir, "calctaxi_$dateStamp.csv")
                    // UTF-8 BOM so spreadsheet apps detect the encoding
                    exportFile.writeText("\uFEFF" + csv, Charsets.UTF_8)
                    exportFile
                }
                // getUriForFile throws if the file lies outside the provider's configured paths;
                // the catch below turns that into a message.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file,
                )
                shareRequests.emit(ShareCsvRequest(uri, "CalcTaxi — отчёт $dateStamp"))
                message.value = "Отчёт готов"
            } catch (e: Exception) {
                message.value = "Не удалось экспортировать: ${e.message}"
            }
        }
    }

    private data class Filters(
        val cars: List<Car>,
        val carId: Long?,
        val period: PeriodFilter,
        val from: LocalDate?,
        val to: LocalDate?,
    )

    /**
     * The tick field makes the key differ after an edit even when every filter is unchanged.
     */
    private data class ReloadKey(
        val carId: Long?,
        val period: PeriodFilter,
        val from: LocalDate?,
        val to: LocalDate?,
        val tick: Int,
    )

    private data class SelectionExtras(
        val pointIndex: Int,
        val metric: StatChartMetric,
        val editShift: Shift?,
        val message: String?,
        val data: LoadedStats,
    )

    /**
     * Defaults describe the state before the first load finishes: empty data, still loading.
     */
    private data class LoadedStats(
        val overall: StatsSummary = StatsSummary(),
        val chartPoints: List<ChartPoint> = emptyList(),
        val shifts: List<Shift> = emptyList(),
        val isLoading: Boolean = true,
    )
}
