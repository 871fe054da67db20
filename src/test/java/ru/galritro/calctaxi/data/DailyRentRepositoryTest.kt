/*
 * Tests DailyRentRepository on a database built by AppDatabase.create, with rented cars saved
 * through CarRepository. The first test covers one row per car and day, range sums with and
 * without a car filter, grouping by day and the loss of a car's rents when the car is deleted. The
 * second collects observeForCarOnDate through an unlimited channel to see the stored row and then
 * its change. JUnit builds a new instance per test, so each test gets its own database, closed in
 * @After.
 */
package ru.galritro.calctaxi.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.galritro.calctaxi.data.local.dao.PeriodAmount
import ru.galritro.calctaxi.data.local.db.AppDatabase
import ru.galritro.calctaxi.data.repository.CarRepository
import ru.galritro.calctaxi.data.repository.DailyRentRepository
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.DailyRent
import ru.galritro.calctaxi.domain.model.OwnershipType

@RunWith(AndroidJUnit4::class)
class DailyRentRepositoryTest {
    private val db = AppDatabase.create(ApplicationProvider.getApplicationContext())
    private val cars = CarRepository(db.carDao(), db.shiftDao())
    private val rents = DailyRentRepository(db.dailyRentDao())

    @After
    fun close() = db.close()

    /**
     * Each call saves a separate car row with the same data, so the tests get two distinct ids.
     */
    private suspend fun rentedCar() =
        cars.save(Car(brand = "Haval", model = "Jolion", ownershipType = OwnershipType.RENT, defaultRentCost = 2300.0))

    private suspend fun rent(carId: Long, day: String, amount: Double, paid: Boolean = true) =
        rents.upsert(DailyRent(carId = carId, dateKey = day, rentAmount = amount, isPaid = paid))

    @Test
    fun upsertKeepsOneRowPerDay_sumsAndGroupsInRange_carDeletionRemovesRents() = runBlocking {
        val a = rentedCar()
        val b = rentedCar()
        // The second upsert for the same car and day replaces this row, leaving 2300.0 and paid.
        rent(a, "2024-05-01", 2000.0, paid = false)
        rent(a, "2024-05-01", 2300.0)
        rent(a, "2024-05-02", 2300.0)
        rent(b, "2024-05-02", 1500.0)
        rent(b, "2024-06-01", 1500.0)

        assertEquals(2300.0, rents.getForCarOnDate(a, "2024-05-01")!!.rentAmount, 0.0)
        // Car a in the month: 2300 + 2300 = 4600; car b's rows are filtered out.
        assertEquals(4600.0, rents.sumRentInRange("2024-05-01", "2024-05-31", a), 0.0)
        // A null car counts every car: 4600 + 1500 = 6100; b's row in the following month is
        // outside the range.
        assertEquals(6100.0, rents.sumRentInRange("2024-05-01", "2024-05-31", null), 0.0)
        assertEquals(0.0, rents.sumRentInRange("2023-01-01", "2023-12-31", null), 0.0)
        // Per day across cars, in date order: 2300 on the first day, 2300 + 1500 = 3800 on the
        // second.
        assertEquals(
            listOf(PeriodAmount("2024-05-01", 2300.0), PeriodAmount("2024-05-02", 3800.0)),
            rents.groupRentByDate("2024-05-01", "2024-05-31", null)
        )

        cars.delete(a)
        // Deleting car a also removes its rents; b's two rows of 1500 remain, summing to 3000.
        assertNull(rents.getForCarOnDate(a, "2024-05-02"))
        assertEquals(3000.0, rents.sumRentInRange("2024-01-01", "2024-12-31", null), 0.0)
    }

    @Test
    fun observeForCarOnDateEmitsStoredRowThenItsChange() = runBlocking {
        val a = rentedCar()
        rent(a, "2024-05-01", 2300.0, paid = false)
        // Unlimited capacity, so the collector's send never suspends.
        val seen = Channel<DailyRent?>(Channel.UNLIMITED)
        // distinctUntilChanged drops repeated equal emissions, so each receive sees a real change.
        val job = launch { rents.observeForCarOnDate(a, "2024-05-01").distinctUntilChanged().collect { seen.send(it) } }
        withTimeout(10_000) {
            assertEquals(false, seen.receive()!!.isPaid)
            // Same amount, only the paid flag flips, which makes the flow emit the changed row.
            rent(a, "2024-05-01", 2300.0, paid = true)
            assertEquals(true, seen.receive()!!.isPaid)
        }
        // Without cancelling, the collecting job would keep runBlocking from returning.
        job.cancel()
    }
}
