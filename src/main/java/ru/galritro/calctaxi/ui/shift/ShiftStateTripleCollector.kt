package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.Shift

/**
 * Collector that maps ShiftUiState to a Triple of selectedCar, activeShift and prefilledForCarId.
 */
class ShiftStateTripleCollector(
    private val collector: FlowCollector<Triple<Car?, Shift?, Long?>>
) : FlowCollector<ShiftUiState> {
    override suspend fun emit(value: ShiftUiState) {
        // This forwards every ShiftUiState, even when none of the three fields changed. Nothing is
        // deduplicated here.
        collector.emit(Triple(value.selectedCar, value.activeShift, value.prefilledForCarId))
    }
}
