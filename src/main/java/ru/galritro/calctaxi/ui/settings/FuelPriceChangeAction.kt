/*
 * Forwards each edited fuel price string to the view model unchanged.
 */
package ru.galritro.calctaxi.ui.settings

internal class FuelPriceChangeAction(
    private val viewModel: SettingsViewModel
) : (String) -> Unit {
    override fun invoke(price: String) {
        viewModel.onFuelPriceChange(price)
    }
}
