/*
 * Builds today's rent for the car from the amount and the form's paid flag, saves it through the
 * repository, then sets a confirmation message on the form.
 */
package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.update
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.util.DateKeys

/**
 * Shared logic to create or update today's rent for the current car.
 */
internal suspend fun upsertTodayRent(
    viewModel: ShiftViewModel,
    state: ShiftUiState,
    car: Car,
    amount: Double
) {
    // The id of the rent already loaded for today is reused, or 0 when there is none.
    val rent = DailyRent(
        id = state.todayRent?.id ?: 0,
        carId = car.id,
        dateKey = DateKeys.today(),
        rentAmount = amount,
        isPaid = state.rentPaid
    )
    viewModel.dailyRentRepository.upsert(rent)
    viewModel.form.update {
        // toInt truncates the amount, so 1500.75 shows as 1500.
        it.copy(
            infoMessage = "Аренда за сегодня учтена: ${amount.toInt()} ₽"
        )
    }
}
