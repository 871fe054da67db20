/*
 * Hands the bound item's whole car object, not just its id, to the view model's openEditCar.
 */
package ru.galritro.calctaxi.ui.garage

internal class OpenEditCarAction(private val viewModel: GarageViewModel, private val item: GarageCarItem) : () -> Unit {
    override operator fun invoke() {
        viewModel.openEditCar(item.car)
    }
}
