/*
 * Passes each fuel-price string, unparsed, straight to ShiftViewModel.onFuelPriceChange.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogFuelPriceChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onFuelPriceChange(value)
    }
}
