/*
 * Forwards a chosen model string to the view model's onModelSelected handler.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnModelSelected(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onModelSelected(value)
    }
}
