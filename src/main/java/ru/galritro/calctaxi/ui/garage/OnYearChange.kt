package ru.galritro.calctaxi.ui.garage

/**
 * Passes the year text to onYearChange as typed.
 */
internal class OnYearChange(private val viewModel: GarageViewModel) : (String) -> Unit {
    override operator fun invoke(year: String) {
        viewModel.onYearChange(year)
    }
}
