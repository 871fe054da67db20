/*
 * Forwards each toggle of keeping data on uninstall to the view model.
 */
package ru.galritro.calctaxi.ui.settings

internal class KeepDataOnUninstallAction(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.onKeepDataOnUninstallChange(enabled)
    }
}
