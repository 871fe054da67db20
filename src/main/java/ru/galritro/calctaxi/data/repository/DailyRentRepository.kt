/*
 * Wraps the daily-rent DAO, turning stored entities into domain DailyRent objects on reads and
 * back into entities on writes. Range queries are passed straight to the DAO, and a null carId
 * goes through unchanged.
 */
package ru.galritro.calctaxi.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ru.galritro.calctaxi.data.local.dao.DailyRentDao
import ru.galritro.calctaxi.data.local.dao.PeriodAmount
import ru.galritro.calctaxi.data.local.entity.toDomain
import ru.galritro.calctaxi.data.local.entity.toEntity
import ru.galritro.calctaxi.domain.model.DailyRent

class DailyRentRepository(
    private val dailyRentDao: DailyRentDao,
) {

    /**
     * Each emission is mapped on its own, and a null emission (no row for that car and date) stays
     * null.
     */
    fun observeForCarOnDate(carId: Long, dateKey: String): Flow<DailyRent?> =
        dailyRentDao.observeForCarOnDate(carId, dateKey).map { it?.toDomain() }

    suspend fun getForCarOnDate(carId: Long, dateKey: String): DailyRent? =
        dailyRentDao.getForCarOnDate(carId, dateKey)?.toDomain()

    suspend fun upsert(rent: DailyRent): Long = dailyRentDao.upsert(rent.toEntity())

    suspend fun sumRentInRange(fromDate: String, toDate: String, carId: Long?): Double =
        dailyRentDao.sumRentInRange(fromDate, toDate, carId)

    suspend fun groupRentByDate(fromDate: String, toDate: String, carId: Long?): List<PeriodAmount> =
        dailyRentDao.groupRentByDate(fromDate, toDate, carId)

    /**
     * Each key joins carId and dateKey with a pipe: carId 3 with dateKey d gives "3|d". If two
     * rows share a key, the later one in the list wins.
     */
    suspend fun rentByCarDate(fromDate: String, toDate: String, carId: Long?): Map<String, Double> {
        return dailyRentDao.getInRange(fromDate, toDate, carId)
            .associate { "${it.carId}|${it.dateKey}" to it.rentAmount }
    }

}
