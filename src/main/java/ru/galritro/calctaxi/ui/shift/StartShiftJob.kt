package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.update
import ru.galritro.calctaxi.data.repository.DailyRentRepository
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.domain.model.Shift
import ru.galritro.calctaxi.domain.model.isRented
import ru.galritro.calctaxi.util.DateKeys

internal class StartShiftJob(
    private val car: Car,
    private val viewModel: ShiftViewModel,
    private val state: ShiftUiState,
    private val odo: Double,
    private val balance: Double,
) {
    suspend fun run() {
        // A rented car gets today's rent recorded once, when no entry exists yet.
        if (car.isRented) {
            val dailyRentRepository: DailyRentRepository = viewModel.dailyRentRepository
            val existing = dailyRentRepository.getForCarOnDate(car.id, DateKeys.today())
            if (existing == null) {
                // A pending amount of zero or less falls back to the car's default rent cost.
                val cost =
                    if (state.pendingRentAmount > 0) state.pendingRentAmount else car.defaultRentCost
                dailyRentRepository.upsert(
                    DailyRent(
                        carId = car.id, dateKey = DateKeys.today(), rentAmount = cost,
                        isPaid = state.rentPaid,
                    ),
                )
            }
        }
        // The shift starts whether or not a rent entry was written, and after it.
        viewModel.shiftRepository.startShift(
            Shift(
                carId = car.id,
                startTime = System.currentTimeMillis(),
                startOdo = odo,
                startBalance = balance,
            ),
        )
        // Errors are cleared only after startShift returns, so a throwing repository call keeps
        // the form as entered. The rent fields stay as today's rent row fills them.
        viewModel.form.update {
            it.copy(
                errorMessage = null,
            )
        }
    }
}
