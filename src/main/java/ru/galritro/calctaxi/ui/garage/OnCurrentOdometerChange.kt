/*
 * Passes raw odometer text, unparsed, to the view model's onCurrentOdometerChange handler.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnCurrentOdometerChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onCurrentOdometerChange(value)
    }
}
