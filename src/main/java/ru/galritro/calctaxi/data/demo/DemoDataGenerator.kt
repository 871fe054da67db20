/*
 * Fills the database with about four months of demo data: three cars, one shift for each working
 * day, and daily rent payments for the rented car, all inside one Room transaction. seed first
 * inserts the cars through insertDemoCars. It then walks day by day from four months before today
 * up to today, skipping a rest day every 6 to 9 days. For each other day it picks a car with
 * pickCar, a start time with randomShiftStart and earnings with randomGross. A per-car odometer
 * map links consecutive shifts of the same car, and its final values are written back to the cars
 * before the counts are returned.
 */
package ru.galritro.calctaxi.data.demo

import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.ThreadLocalRandom
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.galritro.calctaxi.data.local.dao.CarDao
import ru.galritro.calctaxi.data.local.dao.DailyRentDao
import ru.galritro.calctaxi.data.local.dao.ShiftDao
import ru.galritro.calctaxi.data.local.db.AppDatabase
import ru.galritro.calctaxi.data.local.entity.CarEntity
import ru.galritro.calctaxi.data.local.entity.DailyRentEntity
import ru.galritro.calctaxi.data.local.entity.ShiftEntity
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.util.PlateNumberFormatter

/**
 * By default the three DAOs come from the same database that seed opens its transaction on.
 */
class DemoDataGenerator(
    private val database: AppDatabase,
    private val carDao: CarDao = database.carDao(),
    private val shiftDao: ShiftDao = database.shiftDao(),
    private val dailyRentDao: DailyRentDao = database.dailyRentDao(),
) {
    /**
     * The zone turns local shift times into epoch milliseconds, and today sets the end of the
     * range; passing a fixed date fixes the range but not the random values.
     */
    suspend fun seed(zoneId: ZoneId = ZoneId.systemDefault(), today: LocalDate = LocalDate.now(zoneId)): DemoSeedResult = withContext(Dispatchers.IO) {
        // If any insert or update throws, the transaction rolls back, so cars are never left
        // without their shifts.
        database.withTransaction {
            val rnd = ThreadLocalRandom.current()
            // Create 3 cars
            val cars = insertDemoCars()
            // Each shift reads and advances its car's entry, so a shift's start reading equals the
            // end reading of that car's previous shift; for example, Granta starts at 142500 and a
            // 200 km shift leaves it at 142700.
            val odoByCar = cars.associate { it.id to it.currentOdometer }.toMutableMap()
            val shifts = mutableListOf<ShiftEntity>()
            val rentPays = mutableListOf<DailyRentEntity>()
            // Holds keys of the form carId|date, so at most one rent payment is recorded per car
            // per day.
            val paidKeys = mutableSetOf<String>()

            val startDate = today.minusMonths(4) // 4 months coverage
            var nextRestDay = startDate.plusDays(rnd.nextLong(6, 10)) // first rest day 6..9 days after start
            var day = startDate
            // The loop includes today itself; a rest day produces no shift and only moves the loop
            // on by one day.
            while (!day.isAfter(today)) {
                // Determine if rest day -> schedule next rest cycle
                if (day == nextRestDay) {
                    // rest day: no shifts; plan next rest 6..9 days later
                    nextRestDay = day.plusDays(rnd.nextLong(6, 10))
                    day = day.plusDays(1)
                    continue
                }

                val car = pickCar(cars, rnd)
                val start = randomShiftStart(day, rnd)
                // Gives 420 to 720 minutes inclusive, so a late start can end the next day: 16:00
                // plus 12 hours is 04:00.
                val durationMin = rnd.nextInt(7 * 60, 12 * 60 + 1).toLong()
                val end = start.plusMinutes(durationMin)
                // Distance is 130 to 290 km inclusive, while orders below run from 11 to 28
                // because the upper bound is exclusive.
                val km = rnd.nextInt(130, 290 + 1).toDouble()
                val odoStart = odoByCar.getValue(car.id)
                val odoEnd = odoStart + km
                odoByCar[car.id] = odoEnd

                val orders = rnd.nextInt(11, 29)
                val grossEarnings = randomGross(orders, rnd)
                // Start balance is 1000 to 7999, and the end balance adds exactly the gross
                // earnings.
                val startBalance = rnd.nextInt(1000, 8000).toDouble()
                val endBalance = startBalance + grossEarnings

                // Calculate defaults
                val pricePerLiter = car.fuelPrice
                // Litres per 100 km times distance, then times price; for example, Granta with
                // 11.5 L and 200 km uses 23 L, which at 28 costs 644.
                val fuelBase = car.defaultFuelConsumption * km / 100.0 * pricePerLiter
                val varianceMultiplier = rnd.nextDouble(-0.10, 0.10)
                // The multiplier falls between 0.9 and just under 1.1, and the cost is clamped so
                // it cannot go below zero.
                var fuelCost = ((varianceMultiplier + 1.0) * fuelBase).coerceAtLeast(0.0)
                // bi-fuel cars sometimes get an extra fuel expense
                if (car.isBiFuel && rnd.nextDouble() < 0.2) {
                    fuelCost += rnd.nextInt(200, 401).toDouble()
                }
                val fuelExpense = round2(fuelCost)
                val amortizationPerKm = car.defaultAmortizationPerKm
                // Amortization applies only to owned cars; for example, 200 km at 2.5 per km gives
                // 500.
                val amortizationExpenses = if (car.ownershipType == OwnershipType.OWN) round2(km * amortizationPerKm) else 0.0
                val carRentCost = if (car.ownershipType == OwnershipType.RENT) car.defaultRentCost else 0.0
                // Profit subtracts only fuel and amortization; the rent amount is stored in its
                // own field of the shift.
                val profit = round2(grossEarnings - fuelExpense - amortizationExpenses)

                // The arguments are positional, so their order must follow the ShiftEntity
                // constructor parameters.
                val shift = ShiftEntity(
                    0L,
                    car.id,
                    start.atZone(zoneId).toInstant().toEpochMilli(),
                    end.atZone(zoneId).toInstant().toEpochMilli(),
                    odoStart,
                    odoEnd,
                    startBalance,
                    endBalance,
                    orders,
                    car.defaultFuelConsumption,
                    pricePerLiter,
                    fuelExpense,
                    carRentCost,
                    amortizationExpenses,
                    profit,
                    "demo"
                )
                shifts.add(shift)

                if (car.ownershipType == OwnershipType.RENT && carRentCost > 0) {
                    // LocalDate.toString gives the ISO yyyy-MM-dd form, which is also stored as
                    // the payment's date.
                    val key = car.id.toString() + "|" + day.toString()
                    if (paidKeys.add(key)) {
                        rentPays.add(DailyRentEntity(0L, car.id, day.toString(), carRentCost, true))
                    }
                }

                // move to next day
                day = day.plusDays(1)
            }

            // Insert
            if (shifts.isNotEmpty()) shiftDao.insertAll(shifts)
            // Batch inserts are skipped when their list is empty.
            if (rentPays.isNotEmpty()) dailyRentDao.insertAll(rentPays)
            // Sync cars' current odometer to last values
            for (c in cars) {
                // A car with no shifts keeps its starting reading.
                carDao.updateOdometer(c.id, odoByCar.getValue(c.id))
            }

            DemoSeedResult(cars.size, shifts.size, rentPays.size)
        }
    }

    /**
     * Keeps the generated id together with the values the generator needs; fuelPrice exists only
     * here, because the CarEntity built from the spec has no price field.
     */
    private data class DemoCar(
        val id: Long,
        val ownershipType: OwnershipType,
        val isBiFuel: Boolean,
        val defaultRentCost: Double,
        val defaultAmortizationPerKm: Double,
        val defaultFuelConsumption: Double,
        val fuelPrice: Double,
        val currentOdometer: Double,
    )

    private suspend fun insertDemoCars(): List<DemoCar> {
        val list = mutableListOf<DemoCar>()

        data class CarSpec(
            val brand: String,
            val model: String,
            val year: Int,
            val number: String,
            val ownership: OwnershipType,
            val fuel: FuelType,
            val bi: Boolean,
            val rent: Double,
            val amort: Double,
            val consumption: Double,
            val price: Double,
            val startOdo: Double,
            val image: String,
        )

        /**
         * pickCar relies on this order by index, so reordering the specs changes which car gets
         * which share of shifts.
         */
        val specs = listOf(
            CarSpec("Lada", "Granta", 2021, "А108СК152", OwnershipType.OWN, FuelType.PROPANE, true, 0.0, 2.5, 11.5, 28.0, 142500.0, "car_granta_white"),
            CarSpec("Haval", "Jolion", 2023, "В777ВВ152", OwnershipType.RENT, FuelType.PETROL, false, 2300.0, 0.0, 9.8, 58.0, 48200.0, "car_haval_yellow"),
            CarSpec("Hyundai", "Solaris", 2020, "О024ЕМ152", OwnershipType.OWN, FuelType.PETROL, false, 0.0, 2.2, 8.5, 56.0, 98700.0, "car_solaris_white"),
        )

        for (s in specs) {
            val entity = CarEntity(
                brand = s.brand,
                model = s.model,
                year = s.year,
                plateNumber = PlateNumberFormatter.sanitizeRaw(s.number),
                photoUrl = null,
                imageResName = s.image,
                ownershipType = s.ownership,
                fuelType = s.fuel,
                isBiFuel = s.bi,
                defaultRentCost = s.rent,
                defaultAmortizationPerKm = s.amort,
                defaultFuelConsumption = s.consumption,
                currentOdometer = s.startOdo,
                isArchived = false
            )
            // The id returned by the insert is reused for the shifts and rent payments.
            val id = carDao.insert(entity)
            list.add(DemoCar(id, s.ownership, s.bi, s.rent, s.amort, s.consumption, s.price, s.startOdo))
        }
        return list
    }

    /**
     * Requires at least three cars and maps one uniform draw onto indexes 0, 1 and 2.
     */
    private fun pickCar(cars: List<DemoCar>, rnd: ThreadLocalRandom): DemoCar {
        val r = rnd.nextDouble()
        return when {
            r < 0.60 -> cars[0] // ~60% Granta
            r < 0.90 -> cars[1] // ~30% Jolion
            else -> cars[2]     // ~10% Solaris
        }
    }

    /**
     * Morning starts fall between 06:30 and 08:30 and afternoon starts between 14:00 and 16:00,
     * each with equal chance.
     */
    private fun randomShiftStart(date: LocalDate, rnd: ThreadLocalRandom): LocalDateTime {
        val morning = rnd.nextBoolean()
        val base = if (morning) LocalTime.of(6, 30) else LocalTime.of(14, 0)
        val jitter = rnd.nextLong(0, 121) // 0..120 minutes
        val t = base.plusMinutes(jitter)
        return LocalDateTime.of(date, t)
    }

    private fun randomGross(orders: Int, rnd: ThreadLocalRandom): Double {
        val perOrder = rnd.nextInt(350, 551) // 350..550
        val base = orders * perOrder
        // Clamping sets both the floor and the ceiling: 11 orders at 350 give 3850, raised to
        // 4500, while 28 at 550 give 15400, cut to 11500.
        return base.toDouble().coerceIn(4500.0, 11500.0)
    }

    /**
     * Rounds half up to cents; for example, 644.456 becomes 64445.6, then 64446, then 644.46.
     */
    private fun round2(v: Double): Double = (v * 100.0).roundToInt().let { it / 100.0 }
}
