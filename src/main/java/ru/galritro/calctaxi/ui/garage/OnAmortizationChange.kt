/*
 * Passes each raw amortization text value, unparsed, to the view model.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnAmortizationChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onAmortizationChange(value)
    }
}
