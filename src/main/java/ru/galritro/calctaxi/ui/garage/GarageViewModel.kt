/*
 * Runs the garage screen: it keeps the car editor's fields in a private form state and merges them
 * with repository streams of active cars, each car's total profit and the active car count into
 * one `uiState`. The `on…` handlers change single form fields. `openAddCar` or `openEditCar` fill
 * the editor before those edits. `saveCar` checks the fields, builds a `Car`, saves it through
 * `CarRepository`, may store it as the selected car in `UserPreferences`, closes the editor and
 * sends a one-shot `CarSaved` event. `consumeMessage` clears the saved message once the UI has
 * shown it.
 */
package ru.galritro.calctaxi.ui.garage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.data.catalog.CarCatalog
import ru.galritro.calctaxi.data.local.prefs.UserPreferences
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.displayName
import ru.galritro.calctaxi.util.CarBrandAssets
import ru.galritro.calctaxi.util.CarImageAssets
import ru.galritro.calctaxi.util.PlateNumberFormatter

/**
 * Оркестрация UI гаража.
 *
 * - Гараж подписывается только когда виден/активен (WhileSubscribed).
 */
class GarageViewModel(
    private val carRepository: CarRepository,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * Holds only what the user edits; the `cars`, `hasCars` and `isEmpty` values written here are
     * replaced with repository data inside `uiState`.
     */
    private val formState = MutableStateFlow(GarageUiState())
    /**
     * There is no replay, so events sent while nothing collects `garageEvents` are lost. The
     * buffer of one lets a single emit go on without waiting for a slow collector.
     */
    private val events = MutableSharedFlow<GarageEvent>(extraBufferCapacity = 1)
    val garageEvents: SharedFlow<GarageEvent> = events.asSharedFlow()

    /**
     * Each new car list cancels the profit subscriptions for the old list and opens one per car,
     * pairing every car with its `observeTotalProfit` stream.
     */
    private val garageItems: Flow<List<GarageCarItem>> = carRepository.observeActiveCars().flatMapLatest { cars ->
        if (cars.isEmpty()) {
            // An empty list of flows passed to `combine` would emit nothing, and `uiState` would
            // then never emit; this branch gives it an empty list.
            flowOf(emptyList())
        } else {
            val itemFlows = cars.map { car ->
                carRepository.observeTotalProfit(car.id).map { profit -> GarageCarItem(car = car, totalProfit = profit) }
            }
            // With one car, that single item flow is wrapped in a list directly.
            if (itemFlows.size == 1) {
                itemFlows.first().map { item -> listOf(item) }
            } else {
                // Emits nothing until every car's profit flow has emitted once, and keeps the
                // order of the repository's car list.
                combine(itemFlows) { arr -> arr.toList() }
            }
        }
    }

    /** Единый UI state: форма + список → GarageUiState. */
    val uiState: StateFlow<GarageUiState> =
        combine(
            formState,
            garageItems,
            carRepository.observeActiveCount(),
        ) { form, items, activeCount ->
            val hasCars = activeCount > 0 || items.isNotEmpty()
            // The form is the base, but cars, hasCars and isEmpty are always overwritten
            // from repository data. Upstream stays collected for 5 s after the last subscriber
            // leaves.
            form.copy(
                cars = items,
                hasCars = hasCars,
                isEmpty = !hasCars && !form.showEditor,
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GarageUiState())

    fun openAddCar() {
        formState.update {
            // Builds a fresh state, so fields typed before (brand, model, year, message) are
            // cleared. cars and hasCars come from the repository in uiState.
            GarageUiState(
                editingCar = null,
                showEditor = true,
                currentOdometer = "",
                imageResName = CarImageAssets.randomResName(),
                ownershipType = OwnershipType.OWN,
                fuelType = FuelType.PETROL,
                defaultRentCost = "2500",
                defaultAmortizationPerKm = "2.5",
                defaultFuelConsumption = "10",
                isEmpty = false,
            )
        }
    }

    /**
     * Copies the car into the text fields. Numbers become strings, so a stored rent of 2500.0
     * shows as "2500.0". Fields not listed here, such as `savedMessage`, keep their current
     * values.
     */
    fun openEditCar(car: Car) {
        formState.update {
            it.copy(
                editingCar = car,
                showEditor = true,
                brand = car.brand,
                model = car.model,
                year = car.year?.toString().orEmpty(),
                plateNumber = PlateNumberFormatter.sanitizeRaw(car.plateNumber.orEmpty()),
                vin = car.vin.orEmpty(),
                currentOdometer = formatOdo(car.currentOdometer),
                imageResName = car.imageResName ?: CarImageAssets.randomResName(),
                ownershipType = car.ownershipType,
                fuelType = car.fuelType,
                defaultRentCost = car.defaultRentCost.toString(),
                defaultAmortizationPerKm = car.defaultAmortizationPerKm.toString(),
                defaultFuelConsumption = car.defaultFuelConsumption.toString(),
                // Ручной ввод модели, если марка или модель не найдены в каталоге
                modelManualMode = !CarCatalog.isKnownBrand(car.brand) ||
                    CarCatalog.modelsFor(car.brand).none { m -> m.equals(car.model, ignoreCase = true) },
                formError = null,
                isEmpty = false,
            )
        }
    }

    /**
     * The `isEmpty` set here is recomputed in `uiState` from the active count and the car list, so
     * only that value reaches the UI.
     */
    fun closeEditor() {
        formState.update {
            it.copy(
                showEditor = false,
                editingCar = null,
                formError = null,
                isEmpty = !it.hasCars,
            )
        }
    }

    fun onBrandChange(value: String) {
        formState.update {
            // The comparison uses trimmed text, so typing "Lada " after "Lada" keeps the chosen
            // model. Going from "Lada" to "Kia" clears the model and leaves manual model mode.
            val changed = it.brand.trim() != value.trim()
            it.copy(
                brand = value,
                model = if (changed) "" else it.model,
                formError = null,
                modelManualMode = if (changed) false else it.modelManualMode,
            )
        }
    }

    fun onBrandSelected(brand: String) {
        val normalized = brand.trim()
        formState.update {
            it.copy(
                brand = normalized,
                model = "",
                modelManualMode = false,
                formError = null,
            )
        }
    }

    /**
     * Picking "other" clears both brand and model and switches to free text entry.
     */
    fun onBrandOtherSelected() {
        formState.update {
            it.copy(
                brand = "",
                model = "",
                modelManualMode = true,
                formError = null,
            )
        }
    }

    fun onModelChange(value: String) {
        formState.update { it.copy(model = value, formError = null) }
    }

    fun onModelSelected(model: String) {
        formState.update {
            it.copy(
                model = model.trim(),
                modelManualMode = false,
                formError = null,
            )
        }
    }

    fun onModelOtherSelected() {
        formState.update {
            it.copy(
                model = "",
                modelManualMode = true,
                formError = null,
            )
        }
    }

    fun onYearChange(value: String) {
        // Keeps at most four digits, so "20a21x5" becomes "2021".
        val digitsOnly = value.filter { ch -> ch.isDigit() }.take(4)
        formState.update { it.copy(year = digitsOnly) }
    }

    fun onPlateChange(value: String) {
        formState.update {
            it.copy(plateNumber = PlateNumberFormatter.sanitizeRaw(value))
        }
    }

    fun onVinChange(value: String) {
        // The VIN is stored in upper case as typed; no other check runs on it.
        formState.update { it.copy(vin = value.uppercase()) }
    }

    fun onCurrentOdometerChange(value: String) {
        // Kept as raw text and parsed only in `saveCar`, where a comma is also accepted as the
        // decimal point.
        formState.update { it.copy(currentOdometer = value) }
    }

    fun onImageResNameChange(value: String) {
        formState.update { it.copy(imageResName = value) }
    }

    fun onOwnershipChange(type: OwnershipType) {
        formState.update { it.copy(ownershipType = type) }
    }

    fun onFuelTypeChange(type: FuelType) {
        formState.update { it.copy(fuelType = type) }
    }

    fun onRentCostChange(value: String) {
        formState.update { it.copy(defaultRentCost = value) }
    }

    fun onAmortizationChange(value: String) {
        formState.update { it.copy(defaultAmortizationPerKm = value) }
    }

    fun onFuelConsumptionChange(value: String) {
        formState.update { it.copy(defaultFuelConsumption = value) }
    }

    fun autofillDemo() {
        // The brand is read once before the update, so the demo plate, the demo VIN and the
        // suggested image all use the same brand. Plate and VIN are always replaced; the other
        // fields are filled only when blank. The image is suggested only when it is null.
        val brand = formState.value.brand.ifBlank { "Lada" }
        formState.update {
            it.copy(
                brand = brand,
                model = it.model.ifBlank { "Granta" },
                year = it.year.ifBlank { "2021" },
                plateNumber = CarBrandAssets.demoPlate(brand),
                vin = CarBrandAssets.demoVin(brand),
                currentOdometer = it.currentOdometer.ifBlank { "125000" },
                imageResName = it.imageResName ?: CarImageAssets.suggestForBrand(brand),
            )
        }
    }

    fun saveCar() {
        val state = formState.value
        val brand = state.brand.trim()
        val model = state.model.trim()

        // Checks run in order and the first failure sets formError and returns without saving.
        if (brand.isEmpty() || model.isEmpty()) {
            formState.update { it.copy(formError = "Укажите марку и модель") }
            return
        }

        val year = state.year.toIntOrNull()
        val currentYear = LocalDate.now().year
        // If the current year is Y, accepted years run from 1990 through Y+1. An empty field fails
        // here because `toIntOrNull` gives null.
        if (year == null || year !in 1990..(currentYear + 1)) {
            formState.update { it.copy(formError = "Укажите корректный год выпуска") }
            return
        }

        // "125000,5" becomes 125000.5. Negative or unparseable input stops the save.
        val currentOdometer = state.currentOdometer.replace(',', '.').toDoubleOrNull()
        if (currentOdometer == null || currentOdometer < 0.0) {
            formState.update { it.copy(formError = "Укажите текущий одометр (км)") }
            return
        }

        // A blank or unparseable rent or amortization becomes 0.0. Fuel consumption falls back to
        // 10.0.
        val rent = state.defaultRentCost.replace(',', '.').toDoubleOrNull() ?: 0.0
        val amort = state.defaultAmortizationPerKm.replace(',', '.').toDoubleOrNull() ?: 0.0
        val consumption = state.defaultFuelConsumption.replace(',', '.').toDoubleOrNull() ?: 10.0

        // Rent is required only for rented cars. For owned cars a zero rent passes this check.
        if (state.ownershipType == OwnershipType.RENT && rent <= 0) {
            formState.update { it.copy(formError = "Укажите суточную аренду") }
            return
        }

        // Uses the `state` snapshot taken when `saveCar` was called, so edits made while saving
        // are not included.
        viewModelScope.launch {
            /** Первый авто (или после удаления всех карток) — сразу выбрать для расчёта и открыть калькулятор. */
            val shouldFocusAfterSave = carRepository.observeActiveCount().first() == 0
            val isNewCar = state.editingCar == null
            // A null or blank image name is replaced with a random one, and the same value fills
            // both `photoUrl` and `imageResName`.
            val imageResName = state.imageResName?.takeIf { it.isNotBlank() } ?: CarImageAssets.randomResName()

            // New cars go to the repository with id 0, and edited cars keep their id and archive
            // flag. Rent is kept only for RENT, amortization only for OWN, and the other cost is
            // saved as 0.0. `isBiFuel` is true only for PROPANE.
            val car = Car(
                id = state.editingCar?.id ?: 0L,
                brand = brand,
                model = model,
                year = year,
                plateNumber = PlateNumberFormatter.sanitizeRaw(state.plateNumber).takeIf { it.isNotBlank() },
                vin = state.vin.takeIf { it.isNotBlank() },
                photoUrl = imageResName,
                imageResName = imageResName,
                ownershipType = state.ownershipType,
                fuelType = state.fuelType,
                isBiFuel = state.fuelType == FuelType.PROPANE,
                defaultRentCost = if (state.ownershipType == OwnershipType.RENT) rent else 0.0,
                defaultAmortizationPerKm = if (state.ownershipType == OwnershipType.OWN) amort else 0.0,
                defaultFuelConsumption = consumption,
                currentOdometer = currentOdometer,
                isArchived = state.editingCar?.isArchived ?: false,
            )
            val carId = carRepository.save(car)
            // If the repository returns an id of 0 or less, `require` throws inside the coroutine.
            // The preference update, the form reset and the event after this line then do not
            // happen.
            require(carId > 0L) { "Car save returned invalid id=$carId" }

            // Every new car becomes the selected car. An edited car does so only when the active
            // count was zero before this save.
            if (isNewCar || shouldFocusAfterSave) {
                userPreferences.setSelectedCarId(carId)
            }

            // Closes the editor and sets `savedMessage`, which stays until `consumeMessage` is
            // called.
            formState.update {
                it.copy(
                    showEditor = false,
                    editingCar = null,
                    formError = null,
                    savedMessage = "Авто «${car.displayName}» сохранено",
                    isEmpty = false,
                    hasCars = true,
                )
            }

            // `isFirstCar` reflects the active count read before the save, not after it.
            events.emit(
                GarageEvent.CarSaved(
                    carId = carId,
                    isFirstCar = shouldFocusAfterSave,
                )
            )
        }
    }

    /**
     * Only the repository changes here. The screen list follows through the repository flows, and
     * the form state is left as it is.
     */
    fun archiveCar(carId: Long) {
        viewModelScope.launch {
            carRepository.setArchived(id = carId, archived = true)
        }
    }

    /**
     * Call this after showing the saved message so that it is not shown again on the next
     * emission.
     */
    fun consumeMessage() {
        formState.update { it.copy(savedMessage = null) }
    }

    /**
     * Zero shows as an empty field, 125000.0 as "125000", and 125000.5 stays "125000.5".
     */
    private fun formatOdo(value: Double): String =
        if (value == 0.0) "" else {
            val asLong = value.toLong()
            if (value == asLong.toDouble()) asLong.toString() else value.toString()
        }
}
