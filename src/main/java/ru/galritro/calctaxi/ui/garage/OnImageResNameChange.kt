/*
 * Forwards a chosen image resource name string to the view model unchanged.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnImageResNameChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(value: String) {
        viewModel.onImageResNameChange(value)
    }
}
