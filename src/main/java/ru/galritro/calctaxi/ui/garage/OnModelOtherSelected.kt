package ru.galritro.calctaxi.ui.garage

/**
 * No-argument adapter that calls viewModel.onModelOtherSelected on every invocation.
 */
internal class OnModelOtherSelected(private val viewModel: GarageViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.onModelOtherSelected()
    }
}
