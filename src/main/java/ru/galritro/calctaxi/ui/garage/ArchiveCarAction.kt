/*
 * Callable that asks the view model to archive the bound item's car by its id.
 */
package ru.galritro.calctaxi.ui.garage

internal class ArchiveCarAction(private val viewModel: GarageViewModel, private val item: GarageCarItem) : () -> Unit {
    override operator fun invoke() {
        viewModel.archiveCar(item.car.id)
    }
}
