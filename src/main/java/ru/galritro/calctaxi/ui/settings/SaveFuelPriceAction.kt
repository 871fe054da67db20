/*
 * Exposes saving the fuel price as a no-argument callback for buttons.
 */
package ru.galritro.calctaxi.ui.settings

internal class SaveFuelPriceAction(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.saveFuelPrice()
    }
}
