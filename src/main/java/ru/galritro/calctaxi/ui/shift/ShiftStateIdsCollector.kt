package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps ShiftUiState to a Pair of selectedCarId and activeShiftId.
 */
class ShiftStateIdsCollector(
    private val collector: FlowCollector<Pair<Long?, Long?>>
) : FlowCollector<ShiftUiState> {
    override suspend fun emit(value: ShiftUiState) {
        // A missing car or shift becomes a null id in the pair.
        collector.emit(value.selectedCar?.id to value.activeShift?.id)
    }
}
