/*
 * Room access to daily_rent rows, each tied to a carId and a dateKey string. Range queries compare
 * dateKey as text with BETWEEN, so keys must sort as text in date order for ranges to be right.
 * Passing a null carId turns off the car filter and covers every car.
 */
package ru.galritro.calctaxi.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.galritro.calctaxi.data.local.entity.DailyRentEntity

@Dao
interface DailyRentDao {
    /**
     * With REPLACE, a row that clashes on any unique key is deleted and the new one inserted. The
     * new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rent: DailyRentEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rents: List<DailyRentEntity>): List<Long>

    @Update
    suspend fun update(rent: DailyRentEntity)

    @Query("SELECT * FROM daily_rent WHERE carId = :carId AND dateKey = :dateKey LIMIT 1")
    fun observeForCarOnDate(carId: Long, dateKey: String): Flow<DailyRentEntity?>

    @Query("SELECT * FROM daily_rent WHERE carId = :carId AND dateKey = :dateKey LIMIT 1")
    suspend fun getForCarOnDate(carId: Long, dateKey: String): DailyRentEntity?

    @Query(
        """
        SELECT COALESCE(SUM(rentAmount), 0)
        FROM daily_rent
        WHERE dateKey BETWEEN :fromDate AND :toDate
          AND (:carId IS NULL OR carId = :carId)
        """
    )
    /**
     * Both bounds are inclusive. COALESCE makes a range with no rows return 0.0 instead of null.
     */
    suspend fun sumRentInRange(fromDate: String, toDate: String, carId: Long?): Double

    @Query(
        """
        SELECT *
        FROM daily_rent
        WHERE dateKey BETWEEN :fromDate AND :toDate
          AND (:carId IS NULL OR carId = :carId)
        ORDER BY dateKey ASC
        """
    )
    /**
     * Rows come back in ascending dateKey order. Rows for different cars on the same day have no
     * set order.
     */
    suspend fun getInRange(fromDate: String, toDate: String, carId: Long?): List<DailyRentEntity>

    @Query(
        """
        SELECT dateKey AS periodKey,
               COALESCE(SUM(rentAmount), 0) AS total
        FROM daily_rent
        WHERE dateKey BETWEEN :fromDate AND :toDate
          AND (:carId IS NULL OR carId = :carId)
        GROUP BY dateKey
        ORDER BY dateKey ASC
        """
    )
    /**
     * Returns one PeriodAmount per dateKey that has rows, so days without rent are left out, not
     * filled with zero. The column aliases periodKey and total match PeriodAmount's fields so that
     * Room can map them.
     */
    suspend fun groupRentByDate(fromDate: String, toDate: String, carId: Long?): List<PeriodAmount>

    @Query("SELECT * FROM daily_rent ORDER BY dateKey DESC, carId DESC")
    suspend fun getAll(): List<DailyRentEntity>

    @Query("DELETE FROM daily_rent")
    suspend fun deleteAll()
}
