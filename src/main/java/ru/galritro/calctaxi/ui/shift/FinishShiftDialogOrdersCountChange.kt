/*
 * Passes each orders-count string, unparsed, straight to ShiftViewModel.onOrdersCountChange.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogOrdersCountChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onOrdersCountChange(value)
    }
}
