package ru.galritro.calctaxi.ui.shift

/**
 * Collector that maps ShiftUiState to a Triple of selectedCar, activeShift and prefilledForCarId.
 */
class ShiftStateTripleCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Triple<ru.galritro.calctaxi.domain.model.Car?, ru.galritro.calctaxi.domain.model.Shift?, Long?>>
) : kotlinx.coroutines.flow.FlowCollector<ShiftUiState> {
    override suspend fun emit(value: ShiftUiState) {
        // This forwards every ShiftUiState, even when none of the three fields changed. Nothing is
        // deduplicated here.
        collector.emit(Triple(value.selectedCar, value.activeShift, value.prefilledForCarId))
    }
}
