package ru.galritro.calctaxi.ui.garage

/**
 * Passes the vin text to onVinChange as typed.
 */
internal class OnVinChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(vin: String) {
        viewModel.onVinChange(vin)
    }
}
