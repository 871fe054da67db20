/*
 * Stores and reads taxi shift records in the SQLite table `shifts` through a Room database,
 * mapping each row to and from ShiftEntity. Writes go through two adapters built once in the
 * constructor and reused by every call: an insert adapter that replaces rows on conflict, and an
 * update adapter keyed on id. Each read prepares its own statement, looks up column positions,
 * steps through the rows to build entities or per-day aggregates, and closes the statement in a
 * finally block. One-shot reads and writes run via performSuspending, while the two Flow methods
 * use createFlow on the `shifts` table so they query again when that table changes. A shift counts
 * as open while its endTime is NULL and as completed once endTime is set, and most queries filter
 * on that.
 */
package ru.galritro.calctaxi.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import ru.galritro.calctaxi.data.local.entity.ShiftEntity

@Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_VARIABLE", "UNUSED_VALUE")
public class ShiftDao_Impl(
  __db: RoomDatabase,
) : ShiftDao {
  /**
   * Database shared by every method; performSuspending and createFlow get their connections from
   * it.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter used by both insert and insertAll, so both share the same SQL and binding
   * order.
   */
  private val __insertAdapterOfShiftEntity: EntityInsertAdapter<ShiftEntity>

  /**
   * Update adapter used only by update; it matches the target row by its id.
   */
  private val __updateAdapterOfShiftEntity: EntityDeleteOrUpdateAdapter<ShiftEntity>
  /**
   * Both adapters are vals, so they must be assigned here before any DAO method can use them.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfShiftEntity = object : EntityInsertAdapter<ShiftEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `shifts` (`id`,`carId`,`startTime`,`endTime`,`startOdo`,`endOdo`,`startBalance`,`endBalance`,`ordersCount`,`fuelConsumption`,`fuelPrice`,`fuelExpense`,`rentExpenseForShift`,`amortizationExpense`,`netProfit`,`notes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and must follow the column order in createQuery: id is 1 and
      // notes is 16. Adding a column means changing both the SQL and this method.
      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.carId)
        statement.bindLong(3, entity.startTime)
        // A null endTime is bound as SQL NULL, and that NULL is what the open-shift queries below
        // look for with IS NULL.
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndTime)
        }
        statement.bindDouble(5, entity.startOdo)
        statement.bindDouble(6, entity.endOdo)
        statement.bindDouble(7, entity.startBalance)
        statement.bindDouble(8, entity.endBalance)
        // ordersCount is an Int but SQLite binds integers as 64-bit, so it is widened here. The
        // read paths narrow it back with toInt.
        statement.bindLong(9, entity.ordersCount.toLong())
        statement.bindDouble(10, entity.fuelConsumption)
        statement.bindDouble(11, entity.fuelPrice)
        statement.bindDouble(12, entity.fuelExpense)
        statement.bindDouble(13, entity.rentExpenseForShift)
        statement.bindDouble(14, entity.amortizationExpense)
        statement.bindDouble(15, entity.netProfit)
        // notes is optional, so it is bound as NULL rather than as text when absent.
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpNotes)
        }
      }
    }
    // UPDATE OR ABORT makes a constraint violation abort this statement rather than replace rows.
    // A row is changed only if its id equals the 17th parameter, so an entity whose id is not in
    // the table changes nothing.
    this.__updateAdapterOfShiftEntity = object : EntityDeleteOrUpdateAdapter<ShiftEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `shifts` SET `id` = ?,`carId` = ?,`startTime` = ?,`endTime` = ?,`startOdo` = ?,`endOdo` = ?,`startBalance` = ?,`endBalance` = ?,`ordersCount` = ?,`fuelConsumption` = ?,`fuelPrice` = ?,`fuelExpense` = ?,`rentExpenseForShift` = ?,`amortizationExpense` = ?,`netProfit` = ?,`notes` = ? WHERE `id` = ?"

      // Binds all 16 SET values in the same order as the insert adapter, then binds the WHERE key.
      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.carId)
        statement.bindLong(3, entity.startTime)
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndTime)
        }
        statement.bindDouble(5, entity.startOdo)
        statement.bindDouble(6, entity.endOdo)
        statement.bindDouble(7, entity.startBalance)
        statement.bindDouble(8, entity.endBalance)
        statement.bindLong(9, entity.ordersCount.toLong())
        statement.bindDouble(10, entity.fuelConsumption)
        statement.bindDouble(11, entity.fuelPrice)
        statement.bindDouble(12, entity.fuelExpense)
        statement.bindDouble(13, entity.rentExpenseForShift)
        statement.bindDouble(14, entity.amortizationExpense)
        statement.bindDouble(15, entity.netProfit)
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpNotes)
        }
        // The WHERE key is the entity's own id, the same value bound to SET `id` at position 1. So
        // this update cannot move a row to a different id.
        statement.bindLong(17, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction and returns the row id from the insert. For a new row this is the
   * key that SQLite assigned. For a replaced row it is the existing id.
   */
  public override suspend fun insert(shift: ShiftEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfShiftEntity.insertAndReturnId(_connection, shift)
  }

  /**
   * Inserts the whole list in one transaction and returns one id per entity, in the order of the
   * input list.
   */
  public override suspend fun insertAll(shifts: List<ShiftEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfShiftEntity.insertAndReturnIdsList(_connection, shifts)
  }

  /**
   * Runs the update in a write transaction. The affected-row count from handle is discarded, so
   * the caller cannot tell whether any row matched.
   */
  public override suspend fun update(shift: ShiftEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfShiftEntity.handle(_connection, shift)
  }

  /**
   * Emits the open shift, or null when every shift has an endTime. The query runs again whenever
   * the `shifts` table changes, so the UI can follow a shift being started or ended. With several
   * open rows, LIMIT 1 without ORDER BY returns whichever row SQLite reaches first.
   */
  public override fun observeActiveShift(): Flow<ShiftEntity?> {
    val _sql: String = "SELECT * FROM shifts WHERE endTime IS NULL LIMIT 1"
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name because SELECT * follows the table's column order.
        // getColumnIndexOrThrow throws if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStartOdo: Int = getColumnIndexOrThrow(_stmt, "startOdo")
        val _columnIndexOfEndOdo: Int = getColumnIndexOrThrow(_stmt, "endOdo")
        val _columnIndexOfStartBalance: Int = getColumnIndexOrThrow(_stmt, "startBalance")
        val _columnIndexOfEndBalance: Int = getColumnIndexOrThrow(_stmt, "endBalance")
        val _columnIndexOfOrdersCount: Int = getColumnIndexOrThrow(_stmt, "ordersCount")
        val _columnIndexOfFuelConsumption: Int = getColumnIndexOrThrow(_stmt, "fuelConsumption")
        val _columnIndexOfFuelPrice: Int = getColumnIndexOrThrow(_stmt, "fuelPrice")
        val _columnIndexOfFuelExpense: Int = getColumnIndexOrThrow(_stmt, "fuelExpense")
        val _columnIndexOfRentExpenseForShift: Int = getColumnIndexOrThrow(_stmt, "rentExpenseForShift")
        val _columnIndexOfAmortizationExpense: Int = getColumnIndexOrThrow(_stmt, "amortizationExpense")
        val _columnIndexOfNetProfit: Int = getColumnIndexOrThrow(_stmt, "netProfit")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpStartOdo: Double
          _tmpStartOdo = _stmt.getDouble(_columnIndexOfStartOdo)
          val _tmpEndOdo: Double
          _tmpEndOdo = _stmt.getDouble(_columnIndexOfEndOdo)
          val _tmpStartBalance: Double
          _tmpStartBalance = _stmt.getDouble(_columnIndexOfStartBalance)
          val _tmpEndBalance: Double
          _tmpEndBalance = _stmt.getDouble(_columnIndexOfEndBalance)
          val _tmpOrdersCount: Int
          // The stored value is read as Long and narrowed to Int, which keeps only the low 32 bits
          // if the value is out of Int range.
          _tmpOrdersCount = _stmt.getLong(_columnIndexOfOrdersCount).toInt()
          val _tmpFuelConsumption: Double
          _tmpFuelConsumption = _stmt.getDouble(_columnIndexOfFuelConsumption)
          val _tmpFuelPrice: Double
          _tmpFuelPrice = _stmt.getDouble(_columnIndexOfFuelPrice)
          val _tmpFuelExpense: Double
          _tmpFuelExpense = _stmt.getDouble(_columnIndexOfFuelExpense)
          val _tmpRentExpenseForShift: Double
          _tmpRentExpenseForShift = _stmt.getDouble(_columnIndexOfRentExpenseForShift)
          val _tmpAmortizationExpense: Double
          _tmpAmortizationExpense = _stmt.getDouble(_columnIndexOfAmortizationExpense)
          val _tmpNetProfit: Double
          _tmpNetProfit = _stmt.getDouble(_columnIndexOfNetProfit)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          // Arguments are positional, so their order must match ShiftEntity's constructor
          // parameters exactly.
          _result = ShiftEntity(_tmpId,_tmpCarId,_tmpStartTime,_tmpEndTime,_tmpStartOdo,_tmpEndOdo,_tmpStartBalance,_tmpEndBalance,_tmpOrdersCount,_tmpFuelConsumption,_tmpFuelPrice,_tmpFuelExpense,_tmpRentExpenseForShift,_tmpAmortizationExpense,_tmpNetProfit,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed even when mapping throws, for example when getColumnIndexOrThrow
        // fails.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeActiveShift with the same SQL and mapping. It runs as a read-only
   * call outside a transaction.
   */
  public override suspend fun getActiveShift(): ShiftEntity? {
    val _sql: String = "SELECT * FROM shifts WHERE endTime IS NULL LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStartOdo: Int = getColumnIndexOrThrow(_stmt, "startOdo")
        val _columnIndexOfEndOdo: Int = getColumnIndexOrThrow(_stmt, "endOdo")
        val _columnIndexOfStartBalance: Int = getColumnIndexOrThrow(_stmt, "startBalance")
        val _columnIndexOfEndBalance: Int = getColumnIndexOrThrow(_stmt, "endBalance")
        val _columnIndexOfOrdersCount: Int = getColumnIndexOrThrow(_stmt, "ordersCount")
        val _columnIndexOfFuelConsumption: Int = getColumnIndexOrThrow(_stmt, "fuelConsumption")
        val _columnIndexOfFuelPrice: Int = getColumnIndexOrThrow(_stmt, "fuelPrice")
        val _columnIndexOfFuelExpense: Int = getColumnIndexOrThrow(_stmt, "fuelExpense")
        val _columnIndexOfRentExpenseForShift: Int = getColumnIndexOrThrow(_stmt, "rentExpenseForShift")
        val _columnIndexOfAmortizationExpense: Int = getColumnIndexOrThrow(_stmt, "amortizationExpense")
        val _columnIndexOfNetProfit: Int = getColumnIndexOrThrow(_stmt, "netProfit")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpStartOdo: Double
          _tmpStartOdo = _stmt.getDouble(_columnIndexOfStartOdo)
          val _tmpEndOdo: Double
          _tmpEndOdo = _stmt.getDouble(_columnIndexOfEndOdo)
          val _tmpStartBalance: Double
          _tmpStartBalance = _stmt.getDouble(_columnIndexOfStartBalance)
          val _tmpEndBalance: Double
          _tmpEndBalance = _stmt.getDouble(_columnIndexOfEndBalance)
          val _tmpOrdersCount: Int
          _tmpOrdersCount = _stmt.getLong(_columnIndexOfOrdersCount).toInt()
          val _tmpFuelConsumption: Double
          _tmpFuelConsumption = _stmt.getDouble(_columnIndexOfFuelConsumption)
          val _tmpFuelPrice: Double
          _tmpFuelPrice = _stmt.getDouble(_columnIndexOfFuelPrice)
          val _tmpFuelExpense: Double
          _tmpFuelExpense = _stmt.getDouble(_columnIndexOfFuelExpense)
          val _tmpRentExpenseForShift: Double
          _tmpRentExpenseForShift = _stmt.getDouble(_columnIndexOfRentExpenseForShift)
          val _tmpAmortizationExpense: Double
          _tmpAmortizationExpense = _stmt.getDouble(_columnIndexOfAmortizationExpense)
          val _tmpNetProfit: Double
          _tmpNetProfit = _stmt.getDouble(_columnIndexOfNetProfit)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _result = ShiftEntity(_tmpId,_tmpCarId,_tmpStartTime,_tmpEndTime,_tmpStartOdo,_tmpEndOdo,_tmpStartBalance,_tmpEndBalance,_tmpOrdersCount,_tmpFuelConsumption,_tmpFuelPrice,_tmpFuelExpense,_tmpRentExpenseForShift,_tmpAmortizationExpense,_tmpNetProfit,_tmpNotes)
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
   * Binds the requested id to the only placeholder. It returns null when no row has that id.
   */
  public override suspend fun getById(id: Long): ShiftEntity? {
    val _sql: String = "SELECT * FROM shifts WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStartOdo: Int = getColumnIndexOrThrow(_stmt, "startOdo")
        val _columnIndexOfEndOdo: Int = getColumnIndexOrThrow(_stmt, "endOdo")
        val _columnIndexOfStartBalance: Int = getColumnIndexOrThrow(_stmt, "startBalance")
        val _columnIndexOfEndBalance: Int = getColumnIndexOrThrow(_stmt, "endBalance")
        val _columnIndexOfOrdersCount: Int = getColumnIndexOrThrow(_stmt, "ordersCount")
        val _columnIndexOfFuelConsumption: Int = getColumnIndexOrThrow(_stmt, "fuelConsumption")
        val _columnIndexOfFuelPrice: Int = getColumnIndexOrThrow(_stmt, "fuelPrice")
        val _columnIndexOfFuelExpense: Int = getColumnIndexOrThrow(_stmt, "fuelExpense")
        val _columnIndexOfRentExpenseForShift: Int = getColumnIndexOrThrow(_stmt, "rentExpenseForShift")
        val _columnIndexOfAmortizationExpense: Int = getColumnIndexOrThrow(_stmt, "amortizationExpense")
        val _columnIndexOfNetProfit: Int = getColumnIndexOrThrow(_stmt, "netProfit")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: ShiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpStartOdo: Double
          _tmpStartOdo = _stmt.getDouble(_columnIndexOfStartOdo)
          val _tmpEndOdo: Double
          _tmpEndOdo = _stmt.getDouble(_columnIndexOfEndOdo)
          val _tmpStartBalance: Double
          _tmpStartBalance = _stmt.getDouble(_columnIndexOfStartBalance)
          val _tmpEndBalance: Double
          _tmpEndBalance = _stmt.getDouble(_columnIndexOfEndBalance)
          val _tmpOrdersCount: Int
          _tmpOrdersCount = _stmt.getLong(_columnIndexOfOrdersCount).toInt()
          val _tmpFuelConsumption: Double
          _tmpFuelConsumption = _stmt.getDouble(_columnIndexOfFuelConsumption)
          val _tmpFuelPrice: Double
          _tmpFuelPrice = _stmt.getDouble(_columnIndexOfFuelPrice)
          val _tmpFuelExpense: Double
          _tmpFuelExpense = _stmt.getDouble(_columnIndexOfFuelExpense)
          val _tmpRentExpenseForShift: Double
          _tmpRentExpenseForShift = _stmt.getDouble(_columnIndexOfRentExpenseForShift)
          val _tmpAmortizationExpense: Double
          _tmpAmortizationExpense = _stmt.getDouble(_columnIndexOfAmortizationExpense)
          val _tmpNetProfit: Double
          _tmpNetProfit = _stmt.getDouble(_columnIndexOfNetProfit)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _result = ShiftEntity(_tmpId,_tmpCarId,_tmpStartTime,_tmpEndTime,_tmpStartOdo,_tmpEndOdo,_tmpStartBalance,_tmpEndBalance,_tmpOrdersCount,_tmpFuelConsumption,_tmpFuelPrice,_tmpFuelExpense,_tmpRentExpenseForShift,_tmpAmortizationExpense,_tmpNetProfit,_tmpNotes)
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
   * Returns completed shifts for an optional car within a start-time window, oldest first.
   */
  public override suspend fun getCompletedInRange(
    fromMillis: Long,
    toMillis: Long,
    carId: Long?,
  ): List<ShiftEntity> {
    // BETWEEN includes both ends, and only startTime is tested. Example: with fromMillis 1000 and
    // toMillis 2000, a shift starting at 2000 and ending at 9000 is included. A null carId makes
    // the first test true, so shifts of all cars are returned.
    val _sql: String =
        "\n        SELECT * FROM shifts\n        WHERE endTime IS NOT NULL\n        AND startTime BETWEEN ? AND ?\n        AND (? IS NULL OR carId = ?)\n        ORDER BY startTime ASC\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, toMillis)
        _argIndex = 3
        // carId is bound twice because the SQL has two separate placeholders, 3 and 4, that both
        // refer to it. Both must receive the same value for the NULL-means-all-cars test to work.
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
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStartOdo: Int = getColumnIndexOrThrow(_stmt, "startOdo")
        val _columnIndexOfEndOdo: Int = getColumnIndexOrThrow(_stmt, "endOdo")
        val _columnIndexOfStartBalance: Int = getColumnIndexOrThrow(_stmt, "startBalance")
        val _columnIndexOfEndBalance: Int = getColumnIndexOrThrow(_stmt, "endBalance")
        val _columnIndexOfOrdersCount: Int = getColumnIndexOrThrow(_stmt, "ordersCount")
        val _columnIndexOfFuelConsumption: Int = getColumnIndexOrThrow(_stmt, "fuelConsumption")
        val _columnIndexOfFuelPrice: Int = getColumnIndexOrThrow(_stmt, "fuelPrice")
        val _columnIndexOfFuelExpense: Int = getColumnIndexOrThrow(_stmt, "fuelExpense")
        val _columnIndexOfRentExpenseForShift: Int = getColumnIndexOrThrow(_stmt, "rentExpenseForShift")
        val _columnIndexOfAmortizationExpense: Int = getColumnIndexOrThrow(_stmt, "amortizationExpense")
        val _columnIndexOfNetProfit: Int = getColumnIndexOrThrow(_stmt, "netProfit")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        // Stays empty when no row matches, so the caller gets an empty list and never null.
        val _result: MutableList<ShiftEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShiftEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpStartOdo: Double
          _tmpStartOdo = _stmt.getDouble(_columnIndexOfStartOdo)
          val _tmpEndOdo: Double
          _tmpEndOdo = _stmt.getDouble(_columnIndexOfEndOdo)
          val _tmpStartBalance: Double
          _tmpStartBalance = _stmt.getDouble(_columnIndexOfStartBalance)
          val _tmpEndBalance: Double
          _tmpEndBalance = _stmt.getDouble(_columnIndexOfEndBalance)
          val _tmpOrdersCount: Int
          _tmpOrdersCount = _stmt.getLong(_columnIndexOfOrdersCount).toInt()
          val _tmpFuelConsumption: Double
          _tmpFuelConsumption = _stmt.getDouble(_columnIndexOfFuelConsumption)
          val _tmpFuelPrice: Double
          _tmpFuelPrice = _stmt.getDouble(_columnIndexOfFuelPrice)
          val _tmpFuelExpense: Double
          _tmpFuelExpense = _stmt.getDouble(_columnIndexOfFuelExpense)
          val _tmpRentExpenseForShift: Double
          _tmpRentExpenseForShift = _stmt.getDouble(_columnIndexOfRentExpenseForShift)
          val _tmpAmortizationExpense: Double
          _tmpAmortizationExpense = _stmt.getDouble(_columnIndexOfAmortizationExpense)
          val _tmpNetProfit: Double
          _tmpNetProfit = _stmt.getDouble(_columnIndexOfNetProfit)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = ShiftEntity(_tmpId,_tmpCarId,_tmpStartTime,_tmpEndTime,_tmpStartOdo,_tmpEndOdo,_tmpStartBalance,_tmpEndBalance,_tmpOrdersCount,_tmpFuelConsumption,_tmpFuelPrice,_tmpFuelExpense,_tmpRentExpenseForShift,_tmpAmortizationExpense,_tmpNetProfit,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the sum of netProfit over completed shifts of one car, and emits again when `shifts`
   * changes. Open shifts are excluded, so a running shift does not affect the total until it ends.
   */
  public override fun observeTotalProfitForCar(carId: Long): Flow<Double> {
    // SUM over zero rows gives NULL, and COALESCE turns that into 0. Example: a car with completed
    // profits 100.5 and -20 yields 80.5, and a car with none yields 0.
    val _sql: String =
        "\n        SELECT COALESCE(SUM(netProfit), 0) FROM shifts\n        WHERE endTime IS NOT NULL AND carId = ?\n        "
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, carId)
        val _result: Double
        // An aggregate query without GROUP BY always returns exactly one row, so the 0.0 branch is
        // only a fallback.
        if (_stmt.step()) {
          val _tmp: Double
          // Column 0 is the only column, the COALESCE expression.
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
   * Builds one summary row per local calendar day from completed shifts, filtered by window and
   * car in the same way as getCompletedInRange.
   */
  public override suspend fun groupCompletedByDay(
    fromMillis: Long,
    toMillis: Long,
    carId: Long?,
  ): List<ShiftDayAggregate> {
    // startTime is in milliseconds, so it is divided by 1000 to get Unix seconds. 'localtime' then
    // shifts it to the device time zone before formatting YYYY-MM-DD. The day is chosen by the
    // start time, so a shift that crosses midnight counts entirely for the day it started.
    // distance and grossIncome are sums of per-shift differences. Example: two shifts on one day
    // with odometers 100 to 150 and 150 to 230 give distance 130. Because the keys are zero-padded
    // ISO dates, sorting them as text gives chronological order.
    val _sql: String =
        "\n        SELECT\n            strftime('%Y-%m-%d', startTime / 1000, 'unixepoch', 'localtime') AS periodKey,\n            SUM(netProfit) AS netProfit,\n            SUM(endOdo - startOdo) AS distance,\n            SUM(fuelExpense) AS fuelExpense,\n            SUM(amortizationExpense) AS amortizationExpense,\n            SUM(endBalance - startBalance) AS grossIncome,\n            SUM(ordersCount) AS ordersCount,\n            COUNT(*) AS shiftsCount\n        FROM shifts\n        WHERE endTime IS NOT NULL\n        AND startTime BETWEEN ? AND ?\n        AND (? IS NULL OR carId = ?)\n        GROUP BY periodKey\n        ORDER BY periodKey ASC\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, toMillis)
        _argIndex = 3
        // As in getCompletedInRange, carId fills both placeholders 3 and 4, and a null value
        // disables the car filter.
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
        // Indexes are fixed positions taken from the order of the SELECT list. Reordering or
        // adding result columns in the SQL requires updating these constants.
        val _columnIndexOfPeriodKey: Int = 0
        val _columnIndexOfNetProfit: Int = 1
        val _columnIndexOfDistance: Int = 2
        val _columnIndexOfFuelExpense: Int = 3
        val _columnIndexOfAmortizationExpense: Int = 4
        val _columnIndexOfGrossIncome: Int = 5
        val _columnIndexOfOrdersCount: Int = 6
        val _columnIndexOfShiftsCount: Int = 7
        val _result: MutableList<ShiftDayAggregate> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShiftDayAggregate
          val _tmpPeriodKey: String
          // periodKey is read as a non-null String, and it also serves as the grouping key, so
          // each day appears once.
          _tmpPeriodKey = _stmt.getText(_columnIndexOfPeriodKey)
          val _tmpNetProfit: Double
          // SUM over a group always has at least one row here, so these doubles come from real
          // totals and not from empty groups.
          _tmpNetProfit = _stmt.getDouble(_columnIndexOfNetProfit)
          val _tmpDistance: Double
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance)
          val _tmpFuelExpense: Double
          _tmpFuelExpense = _stmt.getDouble(_columnIndexOfFuelExpense)
          val _tmpAmortizationExpense: Double
          _tmpAmortizationExpense = _stmt.getDouble(_columnIndexOfAmortizationExpense)
          val _tmpGrossIncome: Double
          _tmpGrossIncome = _stmt.getDouble(_columnIndexOfGrossIncome)
          val _tmpOrdersCount: Int
          // The summed orders are narrowed from Long to Int like ordersCount in ShiftEntity.
          _tmpOrdersCount = _stmt.getLong(_columnIndexOfOrdersCount).toInt()
          val _tmpShiftsCount: Int
          // COUNT(*) gives the number of completed shifts that fell into this day.
          _tmpShiftsCount = _stmt.getLong(_columnIndexOfShiftsCount).toInt()
          _item =
              ShiftDayAggregate(_tmpPeriodKey,_tmpNetProfit,_tmpDistance,_tmpFuelExpense,_tmpAmortizationExpense,_tmpGrossIncome,_tmpOrdersCount,_tmpShiftsCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every shift, open or completed, ordered by ascending id. It returns an empty list when
   * the table is empty.
   */
  public override suspend fun getAll(): List<ShiftEntity> {
    val _sql: String = "SELECT * FROM shifts ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStartOdo: Int = getColumnIndexOrThrow(_stmt, "startOdo")
        val _columnIndexOfEndOdo: Int = getColumnIndexOrThrow(_stmt, "endOdo")
        val _columnIndexOfStartBalance: Int = getColumnIndexOrThrow(_stmt, "startBalance")
        val _columnIndexOfEndBalance: Int = getColumnIndexOrThrow(_stmt, "endBalance")
        val _columnIndexOfOrdersCount: Int = getColumnIndexOrThrow(_stmt, "ordersCount")
        val _columnIndexOfFuelConsumption: Int = getColumnIndexOrThrow(_stmt, "fuelConsumption")
        val _columnIndexOfFuelPrice: Int = getColumnIndexOrThrow(_stmt, "fuelPrice")
        val _columnIndexOfFuelExpense: Int = getColumnIndexOrThrow(_stmt, "fuelExpense")
        val _columnIndexOfRentExpenseForShift: Int = getColumnIndexOrThrow(_stmt, "rentExpenseForShift")
        val _columnIndexOfAmortizationExpense: Int = getColumnIndexOrThrow(_stmt, "amortizationExpense")
        val _columnIndexOfNetProfit: Int = getColumnIndexOrThrow(_stmt, "netProfit")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<ShiftEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShiftEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCarId: Long
          _tmpCarId = _stmt.getLong(_columnIndexOfCarId)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpStartOdo: Double
          _tmpStartOdo = _stmt.getDouble(_columnIndexOfStartOdo)
          val _tmpEndOdo: Double
          _tmpEndOdo = _stmt.getDouble(_columnIndexOfEndOdo)
          val _tmpStartBalance: Double
          _tmpStartBalance = _stmt.getDouble(_columnIndexOfStartBalance)
          val _tmpEndBalance: Double
          _tmpEndBalance = _stmt.getDouble(_columnIndexOfEndBalance)
          val _tmpOrdersCount: Int
          _tmpOrdersCount = _stmt.getLong(_columnIndexOfOrdersCount).toInt()
          val _tmpFuelConsumption: Double
          _tmpFuelConsumption = _stmt.getDouble(_columnIndexOfFuelConsumption)
          val _tmpFuelPrice: Double
          _tmpFuelPrice = _stmt.getDouble(_columnIndexOfFuelPrice)
          val _tmpFuelExpense: Double
          _tmpFuelExpense = _stmt.getDouble(_columnIndexOfFuelExpense)
          val _tmpRentExpenseForShift: Double
          _tmpRentExpenseForShift = _stmt.getDouble(_columnIndexOfRentExpenseForShift)
          val _tmpAmortizationExpense: Double
          _tmpAmortizationExpense = _stmt.getDouble(_columnIndexOfAmortizationExpense)
          val _tmpNetProfit: Double
          _tmpNetProfit = _stmt.getDouble(_columnIndexOfNetProfit)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = ShiftEntity(_tmpId,_tmpCarId,_tmpStartTime,_tmpEndTime,_tmpStartOdo,_tmpEndOdo,_tmpStartBalance,_tmpEndBalance,_tmpOrdersCount,_tmpFuelConsumption,_tmpFuelPrice,_tmpFuelExpense,_tmpRentExpenseForShift,_tmpAmortizationExpense,_tmpNetProfit,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes inside a write transaction, and an id with no matching row changes nothing. No row
   * count is returned.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM shifts WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // For a DELETE, step executes the statement. There is no row to read, so its Boolean result
      // is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every shift row in one write transaction. Observers created by createFlow on `shifts`
   * then run their queries again.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM shifts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Every column is read and written with plain integer, real or text bindings, so this DAO asks
   * for no type converters and the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
