/*
 * Maps a shift to a Room table row tied to a car, and converts between that row and the domain
 * Shift. Both converters copy every field by name with no computation, so when a field is added it
 * must be added to the entity, the model and both converters together.
 */
package ru.galritro.calctaxi.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import ru.galritro.calctaxi.domain.model.Shift

/**
 * Deleting a car also deletes all of its shifts through the CASCADE rule. An insert whose carId
 * matches no car id fails. The index on carId lets lookups and cascade checks avoid scanning the
 * whole table.
 */
@Entity(
    tableName = "shifts",
    foreignKeys = [
        ForeignKey(
            entity = CarEntity::class,
            parentColumns = ["id"],
            childColumns = ["carId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("carId")]
)
/**
 * Only carId, startTime, startOdo and startBalance must be given. endTime stays null and the end
 * readings, counts and money fields default to zero, so a row can be inserted with start values
 * alone.
 */
data class ShiftEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val carId: Long,
    val startTime: Long,
    val endTime: Long? = null,
    val startOdo: Double,
    val endOdo: Double = 0.0,
    val startBalance: Double,
    val endBalance: Double = 0.0,
    val ordersCount: Int = 0,
    val fuelConsumption: Double = 0.0,
    val fuelPrice: Double = 0.0,
    val fuelExpense: Double = 0.0,
    val rentExpenseForShift: Double = 0.0,
    val amortizationExpense: Double = 0.0,
    val netProfit: Double = 0.0,
    val notes: String? = null
)

/**
 * Values are copied as stored and nothing is recalculated, so netProfit and fuelExpense come out
 * exactly as they were saved.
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
