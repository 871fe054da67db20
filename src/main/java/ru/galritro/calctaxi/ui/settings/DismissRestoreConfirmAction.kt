/*
 * Wraps dismissing the restore confirmation as a reusable no-argument callback.
 */
package ru.galritro.calctaxi.ui.settings

internal class DismissRestoreConfirmAction(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissRestoreConfirm()
    }
}
