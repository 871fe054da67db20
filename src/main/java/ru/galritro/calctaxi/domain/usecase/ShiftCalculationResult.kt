/*
 * Per-shift output; CalculateShiftResultUseCase sets rentExpenseForShift to 0.0, so netProfit
 * excludes rent.
 */
package ru.galritro.calctaxi.domain.usecase

data class ShiftCalculationResult(
    val grossIncome: Double,
    val totalDistance: Double,
    val spentLiters: Double,
    val fuelExpense: Double,
    val amortizationExpense: Double,
    val rentExpenseForShift: Double,
    val netProfit: Double,
)
