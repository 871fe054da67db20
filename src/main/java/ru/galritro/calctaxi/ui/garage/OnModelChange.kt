/*
 * Passes typed model text straight through to the view model's onModelChange.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnModelChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onModelChange(value)
    }
}
