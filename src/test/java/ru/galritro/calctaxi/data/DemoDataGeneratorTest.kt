/*
 * Tests DemoDataGenerator.seed on a fresh database for a fixed zone and a fixed "today". It
 * expects three cars, at most one completed shift per day starting four months back with single
 * rest days, odometers that chain from shift to shift and end at each car's current reading, and
 * paid rents at the default cost for the one rented car on its shift days. The second test swaps
 * in a CarDao whose updateOdometer throws and checks that the seed leaves no cars, shifts or rents
 * behind.
 */
package ru.galritro.calctaxi.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.galritro.calctaxi.data.demo.DemoDataGenerator
import ru.galritro.calctaxi.data.local.dao.CarDao
import ru.galritro.calctaxi.data.local.db.AppDatabase
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.data.repository.DailyRentRepository
import ru.galritro.calctaxi.data.repository.ShiftRepository
import ru.galritro.calctaxi.domain.model.OwnershipType

@RunWith(AndroidJUnit4::class)
class DemoDataGeneratorTest {
    private val db = AppDatabase.create(ApplicationProvider.getApplicationContext())
    private val zone = ZoneId.of("Europe/Moscow")
    /**
     * A fixed date keeps the seeded range independent of the clock.
     */
    private val today = LocalDate.of(2024, 6, 15)
    /**
     * Four months before today, the day the first shift is expected on.
     */
    private val start = today.minusMonths(4)

    @After
    fun close() = db.close()

    @Test
    fun seedStoresCarsDailyShiftsWithRisingOdometersAndPaidRents() = runBlocking {
        val result = DemoDataGenerator(db).seed(zone, today)
        val cars = CarRepository(db.carDao(), db.shiftDao()).observeAllCars().first()
        // The end bound is the midnight after today, so shifts started today are included.
        val shifts = ShiftRepository(db.shiftDao()).getCompletedInRange(
            start.atStartOfDay(zone).toInstant().toEpochMilli(),
            today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(), null
        )
        assertEquals(3, cars.size)
        // Every stored shift is a completed one inside the range, so both counts match the
        // generator's result.
        assertEquals(result.shiftsCreated, db.shiftDao().getAll().size)
        assertEquals(result.shiftsCreated, shifts.size)

        fun dayOf(millis: Long) = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
        // One shift per working day; rest days are single days, so no gap exceeds two days.
        val days = shifts.map { dayOf(it.startTime) }
        // Equal to its distinct form means no day holds two shifts.
        assertEquals(days.distinct(), days)
        assertEquals(start, days.first())
        // The last shift falls on yesterday or today.
        assertTrue(!days.last().isBefore(today.minusDays(1)) && !days.last().isAfter(today))
        // Consecutive shift days are one or two days apart, e.g. a shift, one rest day, then the
        // next shift.
        assertTrue(days.zipWithNext().all { (a, b) -> b == a.plusDays(1) || b == a.plusDays(2) })

        for (car in cars) {
            val own = shifts.filter { it.carId == car.id }
            assertTrue(own.all { it.endOdo > it.startOdo })
            // Each car's shift starts at the odometer value its previous shift ended on.
            assertTrue(own.zipWithNext().all { (a, b) -> b.startOdo == a.endOdo })
            // The car's current odometer equals the end of its last shift.
            assertEquals(own.last().endOdo, car.currentOdometer, 0.0)
        }

        val rented = cars.single { it.ownershipType == OwnershipType.RENT }
        val rents = DailyRentRepository(db.dailyRentDao())
        // Keys take the form carId|dateKey, as the assertion below builds them.
        val byCarDate = rents.rentByCarDate(start.toString(), today.toString(), null)
        val rentedDays = shifts.filter { it.carId == rented.id }.map { dayOf(it.startTime).toString() }
        assertEquals(rentedDays.map { "${rented.id}|$it" }.toSet(), byCarDate.keys)
        assertEquals(result.rentDaysCreated, byCarDate.size)
        // Every stored rent equals the rented car's defaultRentCost.
        assertTrue(byCarDate.values.all { it == rented.defaultRentCost })
        assertTrue(rentedDays.all { rents.getForCarOnDate(rented.id, it)!!.isPaid })
    }

    @Test
    fun failureInsideSeedLeavesNothing() = runBlocking {
        // Class delegation forwards every other CarDao method to the real DAO.
        val failing = object : CarDao by db.carDao() {
            override suspend fun updateOdometer(id: Long, odometer: Double) = throw IllegalStateException("boom")
        }
        // runCatching captures the thrown exception so the empty tables can be checked afterwards.
        val outcome = runCatching { DemoDataGenerator(db, carDao = failing).seed(zone, today) }
        assertTrue(outcome.exceptionOrNull() is IllegalStateException)
        assertEquals(0, db.carDao().getAll().size)
        assertEquals(0, db.shiftDao().getAll().size)
        assertEquals(0, db.dailyRentDao().getAll().size)
    }
}
