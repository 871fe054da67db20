/*
 * No-argument callable that tells the view model to open the add-car flow.
 */
package ru.galritro.calctaxi.ui.garage

internal class OpenAddCarAction(private val viewModel: GarageViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.openAddCar()
    }
}
