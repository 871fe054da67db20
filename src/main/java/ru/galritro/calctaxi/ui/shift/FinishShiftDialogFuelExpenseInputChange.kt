/*
 * Passes each fuel-expense input string, unparsed, straight to
 * ShiftViewModel.onFuelExpenseInputChange.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogFuelExpenseInputChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onFuelExpenseInputChange(value)
    }
}
