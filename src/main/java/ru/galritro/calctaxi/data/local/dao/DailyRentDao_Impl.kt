/*
 * Carries out each DailyRentDao call against a RoomDatabase. The two write adapters are built once
 * in init. Every query prepares a statement, binds arguments by position, turns rows into
 * DailyRentEntity or PeriodAmount, and closes the statement in finally, even when a read throws.
 * Range queries compare dateKey as text with BETWEEN, so both ends are inclusive and the keys must
 * sort as text in date order. A null carId widens every range query to all cars. Only
 * observeForCarOnDate returns a Flow; the other reads run once per call.
 */
package ru.galritro.calctaxi.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import ru.galritro.calctaxi.data.local.entity.DailyRentEntity

/**
 * Maps `DailyRentEntity` rows of the `daily_rents` table to and from the `DailyRentDao` calls.
 * The table is the one AppDatabase_Impl creates; the `daily_rent` name in DailyRentDao's
 * annotations is not read by anything. Reads use `performSuspending(db, true, false)`, writes
 * `(false, true)`.
 */
@Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_VARIABLE", "UNUSED_VALUE")
public class DailyRentDao_Impl(
  __db: RoomDatabase,
) : DailyRentDao {
  /**
   * Every adapter call, query and flow in this class runs against this database through
   * performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Built once and shared by upsert and insertAll, so both follow the same OR REPLACE rule.
   */
  private val __insertAdapterOfDailyRentEntity: EntityInsertAdapter<DailyRentEntity>

  /**
   * Used only by update, and matches rows by id alone.
   */
  private val __updateAdapterOfDailyRentEntity: EntityDeleteOrUpdateAdapter<DailyRentEntity>
  init {
    this.__db = __db
    // With OR REPLACE a row clashing on the id or on the unique (carId, dateKey) index is deleted
    // and the new one inserted, so a car keeps one rent row per day.
    this.__insertAdapterOfDailyRentEntity = object : EntityInsertAdapter<DailyRentEntity>() {
      // nullif(?, 0) writes an id of 0 as NULL, so the table chooses the key for a new row instead
      // of storing 0. Any other id is written as given and, with OR REPLACE, overwrites the row
      // that has that id.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_rents` (`id`,`carId`,`dateKey`,`rentAmount`,`isPaid`) VALUES (nullif(?, 0),?,?,?,?)"

      // Placeholder positions follow the column list: id, carId, dateKey, rentAmount, isPaid. The
      // Boolean isPaid is bound as a Long, 1 or 0.
      protected override fun bind(statement: SQLiteStatement, entity: DailyRentEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.carId)
        statement.bindText(3, entity.dateKey)
        statement.bindDouble(4, entity.rentAmount)
        val _tmp: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }
    this.__updateAdapterOfDailyRentEntity = object : EntityDeleteOrUpdateAdapter<DailyRentEntity>() {
      // Rewrites every column of the row whose id equals entity.id. If no row has that id, nothing
      // changes. If the new (carId, dateKey) clashes with another row, OR ABORT fails the
      // statement and the call throws.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `daily_rents` SET `id` = ?,`carId` = ?,`dateKey` = ?,`rentAmount` = ?,`isPaid` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DailyRentEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.carId)
        statement.bindText(3, entity.dateKey)
        statement.bindDouble(4, entity.rentAmount)
        val _tmp: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // The sixth placeholder repeats the entity's own id for the WHERE clause, so an update
        // cannot move a row to a different id.
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * Returns the id of the inserted row. Example: if row 5 holds car 2's rent for a day, upserting
   * id 0 for car 2 on that day deletes row 5 and returns the id the new row received.
   */
  public override suspend fun upsert(rent: DailyRentEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDailyRentEntity.insertAndReturnId(_connection, rent)
  }

  /**
   * All entities go through the same OR REPLACE insert in one transaction, and the ids come back
   * in list order. A later entity in the list with the same (carId, dateKey) replaces an earlier
   * one. An empty list gives an empty list.
   */
  public override suspend fun insertAll(rents: List<DailyRentEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyRentEntity.insertAndReturnIdsList(_connection, rents)
  }

  /**
   * The changed-row count that handle reports is dropped, so a missing id passes silently.
   */
  public override suspend fun update(rent: DailyRentEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfDailyRentEntity.handle(_connection, rent)
  }

  /**
   * Emits null while the car has no row for that day, and runs again after every write to
   * `daily_rents`.
   */
  public override fun observeForCarOnDate(carId: Long, dateKey: String): Flow<DailyRentEntity?> {
    // LIMIT 1 stops at the first match; the unique (carId, dateKey) index allows only one anyway.
    val _sql: String = "SELECT * FROM daily_rents WHERE carId = ? AND dateKey = ? LIMIT 1"
    // The table list tells createFlow which writes re-run the query. The false argument runs each
    // read outside a transaction.
    return createFlow(__db, false, arrayOf("daily_rents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, carId)
        _argIndex = 2
        _stmt.bindText(_argIndex, dateKey)
        // Column positions are looked up by name because SELECT * fixes no order; a missing column
        // throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDateKey: Int = getColumnIndexOrThrow(_stmt, "dateKey")
        val _columnIndexOfRentAmount: Int = getColumnIndexOrThrow(_stmt, "rentAmount")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _result: DailyRentEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpDateKey: String
          _tmpDateKey = _stmt.getText(_columnIndexOfDateKey)
          val _tmpRentAmount: Double
          _tmpRentAmount = _stmt.getDouble(_columnIndexOfRentAmount)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          // isPaid is read back as a Long; any non-zero value counts as true.
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          _result = DailyRentEntity(_tmpId,_tmpCarId,_tmpDateKey,_tmpRentAmount,_tmpIsPaid)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as observeForCarOnDate, but read once in a read-only call. It returns
   * null when the car has no row for that day.
   */
  public override suspend fun getForCarOnDate(carId: Long, dateKey: String): DailyRentEntity? {
    val _sql: String = "SELECT * FROM daily_rents WHERE carId = ? AND dateKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, carId)
        _argIndex = 2
        _stmt.bindText(_argIndex, dateKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDateKey: Int = getColumnIndexOrThrow(_stmt, "dateKey")
        val _columnIndexOfRentAmount: Int = getColumnIndexOrThrow(_stmt, "rentAmount")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _result: DailyRentEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpDateKey: String
          _tmpDateKey = _stmt.getText(_columnIndexOfDateKey)
          val _tmpRentAmount: Double
          _tmpRentAmount = _stmt.getDouble(_columnIndexOfRentAmount)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          _result = DailyRentEntity(_tmpId,_tmpCarId,_tmpDateKey,_tmpRentAmount,_tmpIsPaid)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COALESCE turns the NULL that SUM gives over no rows into 0, so an empty range returns 0.0.
   * Example: car 3 has rents of 1500.0 and 2000.0 inside the range. With carId = 3 the result is
   * 3500.0; with carId = null it is 3500.0 plus every other car's rent in the range.
   */
  public override suspend fun sumRentInRange(
    fromDate: String,
    toDate: String,
    carId: Long?,
  ): Double {
    val _sql: String =
        "\n        SELECT COALESCE(SUM(rentAmount), 0)\n        FROM daily_rents\n        WHERE dateKey BETWEEN ? AND ?\n          AND (? IS NULL OR carId = ?)\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fromDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, toDate)
        // Both `carId` placeholders are bound; NULL makes the filter match every car.
        _argIndex = 3
        if (carId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, carId)
        }
        _argIndex = 4
        if (carId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, carId)
        }
        val _result: Double
        // An aggregate without GROUP BY always yields exactly one row, so the 0.0 branch is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows from fromDate to toDate inclusive, oldest day first. With a null carId, rows of
   * different cars on the same day have no set order among themselves.
   */
  public override suspend fun getInRange(
    fromDate: String,
    toDate: String,
    carId: Long?,
  ): List<DailyRentEntity> {
    val _sql: String =
        "\n        SELECT *\n        FROM daily_rents\n        WHERE dateKey BETWEEN ? AND ?\n          AND (? IS NULL OR carId = ?)\n        ORDER BY dateKey ASC\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fromDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, toDate)
        _argIndex = 3
        if (carId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, carId)
        }
        _argIndex = 4
        if (carId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, carId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDateKey: Int = getColumnIndexOrThrow(_stmt, "dateKey")
        val _columnIndexOfRentAmount: Int = getColumnIndexOrThrow(_stmt, "rentAmount")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _result: MutableList<DailyRentEntity> = mutableListOf()
        // Collects every matching row; a range with no rows gives an empty list.
        while (_stmt.step()) {
          val _item: DailyRentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpDateKey: String
          _tmpDateKey = _stmt.getText(_columnIndexOfDateKey)
          val _tmpRentAmount: Double
          _tmpRentAmount = _stmt.getDouble(_columnIndexOfRentAmount)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          _item = DailyRentEntity(_tmpId,_tmpCarId,_tmpDateKey,_tmpRentAmount,_tmpIsPaid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Yields one PeriodAmount per dateKey that has rows; days without rows are absent rather than
   * zero. Example: car 1 pays 1500 and car 2 pays 1000 on one day, so with carId = null that day's
   * total is 2500.
   */
  public override suspend fun groupRentByDate(
    fromDate: String,
    toDate: String,
    carId: Long?,
  ): List<PeriodAmount> {
    val _sql: String =
        "\n        SELECT dateKey AS periodKey,\n               COALESCE(SUM(rentAmount), 0) AS total\n        FROM daily_rents\n        WHERE dateKey BETWEEN ? AND ?\n          AND (? IS NULL OR carId = ?)\n        GROUP BY dateKey\n        ORDER BY dateKey ASC\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fromDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, toDate)
        _argIndex = 3
        if (carId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, carId)
        }
        _argIndex = 4
        if (carId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, carId)
        }
        // Fixed positions 0 and 1 match the SELECT list, which names exactly periodKey and then
        // total.
        val _columnIndexOfPeriodKey: Int = 0
        val _columnIndexOfTotal: Int = 1
        val _result: MutableList<PeriodAmount> = mutableListOf()
        while (_stmt.step()) {
          val _item: PeriodAmount
          val _tmpPeriodKey: String
          _tmpPeriodKey = _stmt.getText(_columnIndexOfPeriodKey)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          _item = PeriodAmount(_tmpPeriodKey,_tmpTotal)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Newest day first; within a day, the higher carId comes first.
   */
  public override suspend fun getAll(): List<DailyRentEntity> {
    val _sql: String = "SELECT * FROM daily_rents ORDER BY dateKey DESC, carId DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDateKey: Int = getColumnIndexOrThrow(_stmt, "dateKey")
        val _columnIndexOfRentAmount: Int = getColumnIndexOrThrow(_stmt, "rentAmount")
        val _columnIndexOfIsPaid: Int = getColumnIndexOrThrow(_stmt, "isPaid")
        val _result: MutableList<DailyRentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyRentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpDateKey: String
          _tmpDateKey = _stmt.getText(_columnIndexOfDateKey)
          val _tmpRentAmount: Double
          _tmpRentAmount = _stmt.getDouble(_columnIndexOfRentAmount)
          val _tmpIsPaid: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp != 0
          _item = DailyRentEntity(_tmpId,_tmpCarId,_tmpDateKey,_tmpRentAmount,_tmpIsPaid)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table in one write transaction. Any open observeForCarOnDate flow then re-runs and
   * emits null.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM daily_rents"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No converters are needed: each column maps to a Long, a String, a Double, or a 0/1 Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
