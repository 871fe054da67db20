/*
 * Passes each fuel-consumption string, unparsed, straight to
 * ShiftViewModel.onFuelConsumptionChange.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogFuelConsumptionChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onFuelConsumptionChange(value)
    }
}
