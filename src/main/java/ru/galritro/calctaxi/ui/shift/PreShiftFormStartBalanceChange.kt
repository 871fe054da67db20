/*
 * Passes each start-balance string, unparsed, straight to ShiftViewModel.onStartBalanceChange.
 */
package ru.galritro.calctaxi.ui.shift

class PreShiftFormStartBalanceChange(private val viewModel: ShiftViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onStartBalanceChange(value)
    }
}
