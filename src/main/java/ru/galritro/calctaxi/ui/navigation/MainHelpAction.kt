/*
 * Exposes the given view model's openHelp as a bound, no-argument callback.
 */
package ru.galritro.calctaxi.ui.navigation

import ru.galritro.calctaxi.ui.main.MainViewModel

internal fun mainHelpAction(viewModel: MainViewModel): () -> Unit = viewModel::openHelp
