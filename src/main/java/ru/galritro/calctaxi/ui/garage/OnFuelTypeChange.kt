/*
 * Forwards a picked FuelType value, already typed rather than text, to the view model.
 */
package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.domain.model.FuelType

internal class OnFuelTypeChange(private val viewModel: GarageViewModel) : (FuelType) -> Unit {
    override operator fun invoke(value: FuelType) {
        viewModel.onFuelTypeChange(value)
    }
}
