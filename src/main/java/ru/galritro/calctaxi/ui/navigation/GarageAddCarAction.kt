/*
 * Exposes the given view model's openAddCar as a bound, no-argument callback.
 */
package ru.galritro.calctaxi.ui.navigation

import ru.galritro.calctaxi.ui.garage.GarageViewModel

internal fun garageAddCarAction(viewModel: GarageViewModel): () -> Unit = viewModel::openAddCar
