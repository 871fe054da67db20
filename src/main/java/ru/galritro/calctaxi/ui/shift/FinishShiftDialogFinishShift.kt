/*
 * Function object whose invocation calls ShiftViewModel.finishShift with no arguments.
 */
package ru.galritro.calctaxi.ui.shift

class FinishShiftDialogFinishShift(private val viewModel: ShiftViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.finishShift()
    }
}
