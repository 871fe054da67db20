/*
 * Forwards each invocation, with no argument, to the view model's onBrandOtherSelected.
 */
package ru.galritro.calctaxi.ui.garage

internal class OnBrandOtherSelected(private val viewModel: GarageViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.onBrandOtherSelected()
    }
}
