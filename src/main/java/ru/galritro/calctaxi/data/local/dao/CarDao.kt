/*
 * Room access to the cars table. The Flow queries emit again whenever the table changes, while the
 * suspend calls read or write once. Archiving is a flag, not a deletion, so the active and
 * archived lists split on isArchived. setArchived and updateOdometer each change one column
 * without rewriting the whole row.
 */
package ru.galritro.calctaxi.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.galritro.calctaxi.data.local.entity.CarEntity

@Dao
interface CarDao {
    /**
     * Active cars (isArchived 0) come before archived ones. There is no id tiebreak, so cars with
     * the same brand and model may come back in either order.
     */
    @Query("SELECT * FROM cars ORDER BY isArchived ASC, brand ASC, model ASC")
    fun observeAllCars(): Flow<List<CarEntity>>

    @Query("SELECT * FROM cars WHERE isArchived = 0 ORDER BY brand ASC, model ASC, id ASC")
    fun observeActiveCars(): Flow<List<CarEntity>>

    @Query("SELECT * FROM cars WHERE isArchived = 1 ORDER BY brand ASC, model ASC, id ASC")
    fun observeArchivedCars(): Flow<List<CarEntity>>

    @Query("SELECT * FROM cars ORDER BY brand ASC, model ASC, id ASC")
    suspend fun getAll(): List<CarEntity>

    @Query("SELECT * FROM cars WHERE id = :id LIMIT 1")
    fun observeById(id: Long): Flow<CarEntity?>

    @Query("SELECT * FROM cars WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): CarEntity?

    @Query("SELECT COUNT(*) FROM cars WHERE isArchived = 0")
    fun observeActiveCount(): Flow<Int>

    /**
     * With REPLACE, a row that clashes with an existing id is deleted and the new one inserted.
     * The returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(car: CarEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(cars: List<CarEntity>): List<Long>

    @Update
    suspend fun update(car: CarEntity)

    /**
     * Only currentOdometer is changed. An unknown id changes no row and raises no error.
     */
    @Query("UPDATE cars SET currentOdometer = :odometer WHERE id = :id")
    suspend fun updateOdometer(id: Long, odometer: Double)

    @Query("DELETE FROM cars WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM cars")
    suspend fun deleteAll()

    /**
     * Archived cars stay in the table and in observeAllCars. They only drop out of the active
     * queries and the active count.
     */
    @Query("UPDATE cars SET isArchived = :archived WHERE id = :id")
    suspend fun setArchived(id: Long, archived: Boolean)
}
