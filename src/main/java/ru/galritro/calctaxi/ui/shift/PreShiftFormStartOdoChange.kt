/*
 * Passes each start-odometer string, unparsed, straight to ShiftViewModel.onStartOdoChange.
 */
package ru.galritro.calctaxi.ui.shift

class PreShiftFormStartOdoChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onStartOdoChange(value)
    }
}
