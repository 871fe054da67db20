/*
 * Turns one shift's odometer, balance and fuel inputs into a result in a single stateless call:
 * distance drives litres, fuel cost and, for owned cars only, amortization, all subtracted from
 * the balance change.
 */
package ru.galritro.calctaxi.domain.usecase

import ru.galritro.calctaxi.domain.model.OwnershipType

class CalculateShiftResultUseCase {

    operator fun invoke(input: ShiftCalculationInput): ShiftCalculationResult {
        // Страховка на случай неверно введённых данных
        val totalDistance = (input.endOdo - input.startOdo).coerceAtLeast(0.0)
        // Not clamped, so an end balance below the start yields a negative income.
        val grossIncome = input.endBalance - input.startBalance
        // Example: 150 km at 8.0 per 100 km gives 12 litres.
        val spentLiters = totalDistance * input.fuelConsumption / 100.0
        val fuelExpense = spentLiters * input.fuelPrice
        val amortizationExpense = if (input.ownershipType == OwnershipType.OWN) {
            totalDistance * input.amortizationPerKm
        } else 0.0

        // Аренда здесь не списывается
        val rentExpense = 0.0

        // Чистая прибыль без учёта аренды
        val netProfit = grossIncome - fuelExpense - amortizationExpense

        return ShiftCalculationResult(
            grossIncome = grossIncome,
            totalDistance = totalDistance,
            spentLiters = spentLiters,
            fuelExpense = fuelExpense,
            amortizationExpense = amortizationExpense,
            rentExpenseForShift = rentExpense,
            netProfit = netProfit
        )
    }
}
