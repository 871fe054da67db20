package ru.galritro.calctaxi.ui.garage

/**
 * Passes the plate text to onPlateChange as typed.
 */
internal class OnPlateChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(plate: String) {
        viewModel.onPlateChange(plate)
    }
}
