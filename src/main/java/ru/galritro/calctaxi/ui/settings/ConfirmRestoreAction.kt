/*
 * Wraps the view model's restore confirmation as a no-argument callback.
 */
package ru.galritro.calctaxi.ui.settings

internal class ConfirmRestoreAction(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmRestore()
    }
}
