/*
 * Room access to shifts, whose queries match the status column against the literals 'ACTIVE' and
 * 'COMPLETED'. Reports on finished shifts filter finishedAt as epoch milliseconds with inclusive
 * bounds and an optional carId. They either list the shifts or sum them per local calendar day.
 */
package ru.galritro.calctaxi.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.galritro.calctaxi.data.local.entity.ShiftEntity

@Dao
interface ShiftDao {
    @Insert
    suspend fun insert(shift: ShiftEntity): Long

    @Update
    suspend fun update(shift: ShiftEntity)

    /**
     * If several rows are ACTIVE, only the one with the highest id is emitted. If none is active,
     * null is emitted.
     */
    @Query("SELECT * FROM shifts WHERE status = 'ACTIVE' ORDER BY id DESC LIMIT 1")
    fun observeActiveShift(): Flow<ShiftEntity?>

    /**
     * Only completed shifts are counted. When there are none, COALESCE yields 0.0.
     */
    @Query("SELECT COALESCE(SUM(netProfit), 0) FROM shifts WHERE carId = :carId AND status = 'COMPLETED'")
    fun observeTotalProfitForCar(carId: Long): Flow<Double>

    @Query("SELECT * FROM shifts ORDER BY startedAt DESC")
    suspend fun getAll(): List<ShiftEntity>

    @Query("SELECT * FROM shifts WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): ShiftEntity?

    @Query("SELECT * FROM shifts WHERE status = 'ACTIVE' ORDER BY id DESC LIMIT 1")
    suspend fun getActiveShift(): ShiftEntity?

    @Query(
        """
        SELECT *
        FROM shifts
        WHERE status = 'COMPLETED'
          AND finishedAt IS NOT NULL
          AND finishedAt BETWEEN :fromMillis AND :toMillis
          AND (:carId IS NULL OR carId = :carId)
        ORDER BY finishedAt ASC
        """
    )
    suspend fun getCompletedInRange(fromMillis: Long, toMillis: Long, carId: Long?): List<ShiftEntity>

    /**
     * finishedAt / 1000 turns milliseconds into seconds for strftime, and 'localtime' groups by
     * the local time zone. A shift that finished just after local midnight therefore counts toward
     * the new day. The aliases match ShiftDayAggregate's fields, and days without shifts produce
     * no row.
     */
    @Query(
        """
        SELECT strftime('%Y-%m-%d', finishedAt / 1000, 'unixepoch', 'localtime') AS periodKey,
               COALESCE(SUM(netProfit), 0) AS netProfit,
               COALESCE(SUM(totalDistance), 0) AS distance,
               COALESCE(SUM(fuelExpense), 0) AS fuelExpense,
               COALESCE(SUM(amortizationExpense), 0) AS amortizationExpense,
               COALESCE(SUM(grossRevenue), 0) AS grossIncome,
               COALESCE(SUM(ordersCount), 0) AS ordersCount,
               COUNT(*) AS shiftsCount
        FROM shifts
        WHERE status = 'COMPLETED'
          AND finishedAt IS NOT NULL
          AND finishedAt BETWEEN :fromMillis AND :toMillis
          AND (:carId IS NULL OR carId = :carId)
        GROUP BY periodKey
        ORDER BY periodKey ASC
        """
    )
    suspend fun groupCompletedByDay(fromMillis: Long, toMillis: Long, carId: Long?): List<ShiftDayAggregate>

    /**
     * REPLACE lets incoming rows overwrite existing rows that share the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(shifts: List<ShiftEntity>): List<Long>

    @Query("DELETE FROM shifts")
    suspend fun deleteAll()

    @Query("DELETE FROM shifts WHERE id = :id")
    suspend fun deleteById(id: Long)
}
