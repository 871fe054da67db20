/*
 * No-argument callable that tells the view model to close the car editor.
 */
package ru.galritro.calctaxi.ui.garage

internal class CloseEditorAction(private val viewModel: GarageViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.closeEditor()
    }
}
