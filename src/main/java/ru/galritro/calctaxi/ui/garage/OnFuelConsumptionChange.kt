/*
 * Passes raw fuel consumption text, unparsed, to the view model's matching handler.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnFuelConsumptionChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onFuelConsumptionChange(value)
    }
}
