/*
 * Passes each edited end-odometer string, unparsed, straight to ShiftViewModel.onEndOdoChange.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogEndOdoChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEndOdoChange(value)
    }
}
