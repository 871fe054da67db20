/*
 * Forwards a chosen brand string to the view model's onBrandSelected handler.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnBrandSelected(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onBrandSelected(value)
    }
}
