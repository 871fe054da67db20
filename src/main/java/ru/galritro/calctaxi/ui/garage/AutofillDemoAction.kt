/*
 * No-argument callable that forwards each invocation to the view model's demo autofill.
 */
package ru.galritro.calctaxi.ui.garage

internal class AutofillDemoAction(private val viewModel: GarageViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.autofillDemo()
    }
}
