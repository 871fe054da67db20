package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.Shift

/**
 * Class-based collector for selectedCar/activeShift/prefilledForCarId changes that performs form prefilling.
 *
 * Prefills only when a car is selected, no shift is active and the form was not yet prefilled for that car.
 */
internal class PrefillFormCollector(
    private val viewModel: ShiftViewModel
) : FlowCollector<Triple<Car?, Shift?, Long?>> {

    override suspend fun emit(value: Triple<Car?, Shift?, Long?>) {
        val (car, activeShift, prefilledId) = value
        // Prefill happens once per car: later emissions for the same car keep the user's edits,
        // and switching cars prefills again.
        if (car != null && activeShift == null && prefilledId != car.id) {
            // prefilledForCarId is set in the same atomic update as the inputs, so the guard sees
            // it on the next emission.
            viewModel.form.update { state ->
                state.copy(
                    startOdo = viewModel.formatNumber(car.currentOdometer),
                    startBalance = "0",
                    prefilledForCarId = car.id
                )
            }
        }
    }
}
