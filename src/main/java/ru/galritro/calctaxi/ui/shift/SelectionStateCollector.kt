package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that reacts to changes of selected car id and active shift id.
 *
 * On selection change it synchronizes rent observation. On active-shift changes it restarts or
 * stops the timer.
 */
internal class SelectionStateCollector(
    private val viewModel: ShiftViewModel
) : FlowCollector<Pair<Long?, Long?>> {

    override suspend fun emit(value: Pair<Long?, Long?>) {
        // The active shift id is ignored. Fields are read from uiState.value, which may be newer
        // than the emitted pair.
        val (selectedId, _) = value
        val state = viewModel.uiState.value

        // Update rent observation when selected car changes.
        if (selectedId != null && state.selectedCar != null) {
            viewModel.observeRentFor(state.selectedCar)
        } else {
            viewModel.observeRentFor(null)
        }

        // Update timer based on active shift.
        if (state.activeShift != null) {
            // This runs on every emission with an active shift, including selection-only changes,
            // so startTimer is called repeatedly.
            viewModel.startTimer(state.activeShift.startTime)
        } else {
            viewModel.stopTimer()
        }
    }
}
