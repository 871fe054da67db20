/*
 * Passes raw rent cost text, unparsed, to the view model's onRentCostChange handler.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnRentCostChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onRentCostChange(value)
    }
}
