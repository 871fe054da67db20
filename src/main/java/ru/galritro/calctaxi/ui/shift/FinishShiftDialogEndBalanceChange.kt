/*
 * Passes each edited end-balance string, unparsed, straight to ShiftViewModel.onEndBalanceChange.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogEndBalanceChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEndBalanceChange(value)
    }
}
