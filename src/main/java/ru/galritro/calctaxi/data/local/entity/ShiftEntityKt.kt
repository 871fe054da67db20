@file:JvmName("ShiftEntityKt")

package ru.galritro.calctaxi.data.local.entity

import ru.galritro.calctaxi.domain.model.Shift

/**
 * Copies every field one by one. A column added to ShiftEntity or Shift must be added to both
 * mappers, or it is silently lost on the round trip.
 */
fun ShiftEntity.toDomain(): Shift = Shift(
    id                    = id,
    carId                 = carId,
    startTime             = startTime,
    endTime               = endTime,
    startOdo              = startOdo,
    endOdo                = endOdo,
    startBalance          = startBalance,
    endBalance            = endBalance,
    ordersCount           = ordersCount,
    fuelConsumption       = fuelConsumption,
    fuelPrice             = fuelPrice,
    fuelExpense           = fuelExpense,
    rentExpenseForShift   = rentExpenseForShift,
    amortizationExpense   = amortizationExpense,
    netProfit             = netProfit,
    notes                 = notes
)

/**
 * The id is passed through, so an id of 0 gets a new generated row on insert. A nonzero id refers
 * to the existing row. Fields left out here would quietly take ShiftEntity's defaults.
 */
fun Shift.toEntity(): ShiftEntity = ShiftEntity(
    id                    = id,
    carId                 = carId,
    startTime             = startTime,
    endTime               = endTime,
    startOdo              = startOdo,
    endOdo                = endOdo,
    startBalance          = startBalance,
    endBalance            = endBalance,
    ordersCount           = ordersCount,
    fuelConsumption       = fuelConsumption,
    fuelPrice             = fuelPrice,
    fuelExpense           = fuelExpense,
    rentExpenseForShift   = rentExpenseForShift,
    amortizationExpense   = amortizationExpense,
    netProfit             = netProfit,
    notes                 = notes
)
