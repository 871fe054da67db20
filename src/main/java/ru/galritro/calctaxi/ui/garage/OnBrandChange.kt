/*
 * Passes typed brand text straight through to the view model's brand handler.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnBrandChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onBrandChange(value)
    }
}
