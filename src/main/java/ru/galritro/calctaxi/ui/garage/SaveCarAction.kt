/*
 * No-argument callable that forwards each invocation to the view model's saveCar.
 */
package ru.galritro.calctaxi.ui.garage

internal class SaveCarAction(private val viewModel: GarageViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.saveCar()
    }
}
