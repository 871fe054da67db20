/*
 * Turns car rows from CarDao into domain Car objects, exposing lists and single cars as Flows that
 * re-map every emission, and passes saves, archiving, odometer changes and deletes on to CarDao.
 * Per-car profit is read from ShiftDao.
 */
package ru.galritro.calctaxi.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ru.galritro.calctaxi.data.local.dao.CarDao
import ru.galritro.calctaxi.data.local.dao.ShiftDao
import ru.galritro.calctaxi.data.local.entity.toDomain
import ru.galritro.calctaxi.data.local.entity.toEntity
import ru.galritro.calctaxi.domain.model.Car

class CarRepository(
    private val carDao: CarDao,
    private val shiftDao: ShiftDao,
) {
    fun observeActiveCars(): Flow<List<Car>> =
        carDao.observeActiveCars().map { list -> list.map { it.toDomain() } }

    fun observeArchivedCars(): Flow<List<Car>> =
        carDao.observeArchivedCars().map { list -> list.map { it.toDomain() } }

    fun observeAllCars(): Flow<List<Car>> =
        carDao.observeAllCars().map { list -> list.map { it.toDomain() } }

    fun observeCar(id: Long): Flow<Car?> =
        carDao.observeById(id).map { it?.toDomain() }

    fun observeActiveCount(): Flow<Int> = carDao.observeActiveCount()

    /**
     * Profit is summed from shift records by car id, not stored on the car itself.
     */
    fun observeTotalProfit(carId: Long): Flow<Double> = shiftDao.observeTotalProfitForCar(carId)

    suspend fun getCar(id: Long): Car? = carDao.getById(id)?.toDomain()

    suspend fun save(car: Car): Long {
        val entity = car.toEntity()
        // An id of 0 marks a new car: insert's returned value is handed back. Otherwise the row is
        // updated and the existing id is returned.
        return if (car.id == 0L) {
            carDao.insert(entity)
        } else {
            carDao.update(entity)
            car.id
        }
    }

    suspend fun setArchived(id: Long, archived: Boolean) {
        carDao.setArchived(id, archived)
    }

    suspend fun updateOdometer(id: Long, odometer: Double) {
        carDao.updateOdometer(id, odometer)
    }

    suspend fun delete(id: Long) {
        carDao.deleteById(id)
    }
}
