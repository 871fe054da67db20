/*
 * Forwards a picked OwnershipType value, typed rather than text, to the view model's ownership
 * handler.
 */
package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.domain.model.OwnershipType

internal class OnOwnershipChange(private val viewModel: GarageViewModel) : (OwnershipType) -> Unit {
    override operator fun invoke(value: OwnershipType) {
        viewModel.onOwnershipChange(value)
    }
}
