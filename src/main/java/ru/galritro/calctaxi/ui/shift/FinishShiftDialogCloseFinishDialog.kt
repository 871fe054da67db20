/*
 * Function object that forwards a no-argument call to ShiftViewModel.closeFinishDialog.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogCloseFinishDialog(private val viewModel: ShiftViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeFinishDialog()
    }
}
