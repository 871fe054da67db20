package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent

/**
 * Collector object that updates rent-related fields in [form] when new daily rent data arrives.
 */
internal class RentFormCollector(
    private val viewModel: ShiftViewModel,
    private val car: Car
) : FlowCollector<DailyRent?> {
    override suspend fun emit(rent: DailyRent?) {
        // With no rent row, the amount falls back to the car's default cost and rentPaid defaults
        // to true. The amount is shown as formatNumber gives it, so 1500.0 becomes "1500".
        viewModel.form.update { state ->
            state.copy(
                todayRent = rent,
                rentAmountInput = viewModel.formatNumber(rent?.rentAmount ?: car.defaultRentCost),
                rentPaid = rent?.isPaid ?: true
            )
        }
    }
}
