package ru.galritro.calctaxi.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ru.galritro.calctaxi.data.local.dao.ShiftDao
import ru.galritro.calctaxi.data.local.dao.ShiftDayAggregate
import ru.galritro.calctaxi.data.local.entity.toDomain
import ru.galritro.calctaxi.data.local.entity.toEntity
import ru.galritro.calctaxi.domain.model.Shift

class ShiftRepository(
    private val shiftDao: ShiftDao
) {

    /**
     * A null emission stays null, so observers can tell when no shift is active.
     */
    fun observeActiveShift(): Flow<Shift?> =
        shiftDao.observeActiveShift().map { entity -> entity?.toDomain() }

    suspend fun getActiveShift(): Shift? {
        return shiftDao.getActiveShift()?.toDomain()
    }

    suspend fun getCompletedInRange(
        fromMillis: Long,
        toMillis: Long,
        carId: Long?
    ): List<Shift> {
        return shiftDao.getCompletedInRange(
            fromMillis,
            toMillis,
            carId
        ).map { entity -> entity.toDomain() }
    }

    suspend fun startShift(shift: Shift): Long {
        return shiftDao.insert(shift.toEntity())
    }

    suspend fun updateShift(shift: Shift) {
        shiftDao.update(shift.toEntity())
    }

    suspend fun deleteShift(id: Long) {
        shiftDao.deleteById(id)
    }

    suspend fun getById(id: Long): Shift? {
        return shiftDao.getById(id)?.toDomain()
    }

    suspend fun groupCompletedByDay(
        fromMillis: Long,
        toMillis: Long,
        carId: Long?
    ): List<ShiftDayAggregate> {
        return shiftDao.groupCompletedByDay(
            fromMillis,
            toMillis,
            carId
        )
    }

}
