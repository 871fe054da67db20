/*
 * Implements AppDatabase by handing out one lazily built DAO per table and supplying an open
 * delegate that creates the cars, shifts and daily_rents tables with their indexes. On every open
 * the delegate turns on foreign key enforcement before starting the invalidation tracker. Schema
 * validation rebuilds the expected layout of each table and compares it with what is on disk,
 * stopping at the first mismatch. The same three table names are used by table creation, dropping,
 * change tracking and clearAllTables, so adding a table means updating each of those places
 * together.
 */
package ru.galritro.calctaxi.data.local.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import ru.galritro.calctaxi.data.local.dao.CarDao
import ru.galritro.calctaxi.data.local.dao.CarDao_Impl
import ru.galritro.calctaxi.data.local.dao.DailyRentDao
import ru.galritro.calctaxi.data.local.dao.DailyRentDao_Impl
import ru.galritro.calctaxi.data.local.dao.ShiftDao
import ru.galritro.calctaxi.data.local.dao.ShiftDao_Impl

@Suppress("UNCHECKED_CAST", "ktlint:standard:class-naming")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin lazy runs the block once, synchronized by default, so every carDao() call on this
   * database returns the same CarDao_Impl, even under concurrent first calls.
   */
  private val _carDao: Lazy<CarDao> = lazy {
    CarDao_Impl(this)
  }

  private val _shiftDao: Lazy<ShiftDao> = lazy {
    ShiftDao_Impl(this)
  }

  private val _dailyRentDao: Lazy<DailyRentDao> = lazy {
    DailyRentDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 5 matches the @Database annotation, and the first hash string is the same value that
    // createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "ffa441e4d301ff2972159c62d2dcc726", "7caeeecbc6c9419a41cfd165de493cdc") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // cars has no foreign keys or indexes; isBiFuel and isArchived hold booleans as INTEGER,
        // and ownershipType and fuelType hold the enum names produced by Converters as TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cars` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `brand` TEXT NOT NULL, `model` TEXT NOT NULL, `year` INTEGER, `plateNumber` TEXT, `vin` TEXT, `photoUrl` TEXT, `imageResName` TEXT, `ownershipType` TEXT NOT NULL, `fuelType` TEXT NOT NULL, `isBiFuel` INTEGER NOT NULL, `defaultRentCost` REAL NOT NULL, `defaultAmortizationPerKm` REAL NOT NULL, `defaultFuelConsumption` REAL NOT NULL, `currentOdometer` REAL NOT NULL, `isArchived` INTEGER NOT NULL)")
        // Each shift must reference an existing car, and ON DELETE CASCADE removes a car's shifts
        // with it, but only while foreign keys are enforced on the connection; endTime is the only
        // nullable time column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shifts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `carId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER, `startOdo` REAL NOT NULL, `endOdo` REAL NOT NULL, `startBalance` REAL NOT NULL, `endBalance` REAL NOT NULL, `ordersCount` INTEGER NOT NULL, `fuelConsumption` REAL NOT NULL, `fuelPrice` REAL NOT NULL, `fuelExpense` REAL NOT NULL, `rentExpenseForShift` REAL NOT NULL, `amortizationExpense` REAL NOT NULL, `netProfit` REAL NOT NULL, `notes` TEXT, FOREIGN KEY(`carId`) REFERENCES `cars`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // These indexes cover lookups of shifts by car and by start or end time.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shifts_carId` ON `shifts` (`carId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shifts_startTime` ON `shifts` (`startTime`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shifts_endTime` ON `shifts` (`endTime`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_rents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `carId` INTEGER NOT NULL, `dateKey` TEXT NOT NULL, `rentAmount` REAL NOT NULL, `isPaid` INTEGER NOT NULL, FOREIGN KEY(`carId`) REFERENCES `cars`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The unique index allows at most one daily_rents row per pair of carId and dateKey, so a
        // second row for the same car and dateKey violates the constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_rents_carId_dateKey` ON `daily_rents` (`carId`, `dateKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_rents_carId` ON `daily_rents` (`carId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_rents_dateKey` ON `daily_rents` (`dateKey`)")
        // INSERT OR REPLACE keeps the master table at a single row, so repeating this step
        // overwrites the stored hash rather than adding a row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffa441e4d301ff2972159c62d2dcc726')")
      }

      // Only the three entity tables are dropped; their indexes go with them in SQLite, while
      // room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cars`")
        connection.execSQL("DROP TABLE IF EXISTS `shifts`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_rents`")
      }

      // No rows are inserted when the database is first created, so every table starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // This runs before any migration step.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Each table is checked in turn: the expected TableInfo is built from column, foreign key
      // and index sets, the actual one is read from the connection, and the first table that
      // differs returns a failed result showing both; only when all three match is success
      // returned.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCars: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, not-null flag, primary key position and default value;
        // position 1 marks id as the sole primary key column, and 0 marks every other column as
        // outside the key.
        _columnsCars.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("brand", TableInfo.Column("brand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("model", TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false here must agree with the missing NOT NULL on year in the CREATE TABLE
        // statement, or validation fails.
        _columnsCars.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("plateNumber", TableInfo.Column("plateNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("vin", TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("imageResName", TableInfo.Column("imageResName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("ownershipType", TableInfo.Column("ownershipType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("fuelType", TableInfo.Column("fuelType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("isBiFuel", TableInfo.Column("isBiFuel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("defaultRentCost", TableInfo.Column("defaultRentCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("defaultAmortizationPerKm", TableInfo.Column("defaultAmortizationPerKm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("defaultFuelConsumption", TableInfo.Column("defaultFuelConsumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("currentOdometer", TableInfo.Column("currentOdometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("isArchived", TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty because the cars table is created with no foreign keys or indexes.
        val _foreignKeysCars: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCars: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCars: TableInfo = TableInfo("cars", _columnsCars, _foreignKeysCars, _indicesCars)
        val _existingCars: TableInfo = read(connection, "cars")
        // Comparison covers table name, columns, foreign keys and indexes, so any difference from
        // the CREATE statements above produces the error message built below.
        if (!_infoCars.equals(_existingCars)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cars(ru.galritro.calctaxi.data.local.entity.CarEntity).
              | Expected:
              |""".trimMargin() + _infoCars + """
              |
              | Found:
              |""".trimMargin() + _existingCars)
        }
        val _columnsShifts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShifts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("carId", TableInfo.Column("carId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("startTime", TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("endTime", TableInfo.Column("endTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("startOdo", TableInfo.Column("startOdo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("endOdo", TableInfo.Column("endOdo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("startBalance", TableInfo.Column("startBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("endBalance", TableInfo.Column("endBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("ordersCount", TableInfo.Column("ordersCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("fuelConsumption", TableInfo.Column("fuelConsumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("fuelPrice", TableInfo.Column("fuelPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("fuelExpense", TableInfo.Column("fuelExpense", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("rentExpenseForShift", TableInfo.Column("rentExpenseForShift", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("amortizationExpense", TableInfo.Column("amortizationExpense", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("netProfit", TableInfo.Column("netProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShifts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are referenced table, on-delete action, on-update action, local columns
        // and referenced columns, and must mirror the FOREIGN KEY clause in the shifts CREATE
        // statement.
        _foreignKeysShifts.add(TableInfo.ForeignKey("cars", "CASCADE", "NO ACTION", listOf("carId"), listOf("id")))
        val _indicesShifts: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index names, uniqueness and ASC ordering must match the CREATE INDEX statements exactly
        // for validation to pass.
        _indicesShifts.add(TableInfo.Index("index_shifts_carId", false, listOf("carId"), listOf("ASC")))
        _indicesShifts.add(TableInfo.Index("index_shifts_startTime", false, listOf("startTime"), listOf("ASC")))
        _indicesShifts.add(TableInfo.Index("index_shifts_endTime", false, listOf("endTime"), listOf("ASC")))
        val _infoShifts: TableInfo = TableInfo("shifts", _columnsShifts, _foreignKeysShifts, _indicesShifts)
        val _existingShifts: TableInfo = read(connection, "shifts")
        if (!_infoShifts.equals(_existingShifts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shifts(ru.galritro.calctaxi.data.local.entity.ShiftEntity).
              | Expected:
              |""".trimMargin() + _infoShifts + """
              |
              | Found:
              |""".trimMargin() + _existingShifts)
        }
        val _columnsDailyRents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyRents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyRents.put("carId", TableInfo.Column("carId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyRents.put("dateKey", TableInfo.Column("dateKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyRents.put("rentAmount", TableInfo.Column("rentAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyRents.put("isPaid", TableInfo.Column("isPaid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyRents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDailyRents.add(TableInfo.ForeignKey("cars", "CASCADE", "NO ACTION", listOf("carId"), listOf("id")))
        val _indicesDailyRents: MutableSet<TableInfo.Index> = mutableSetOf()
        // The true flag marks this index as unique, and its column order, carId before dateKey,
        // must match the CREATE UNIQUE INDEX statement.
        _indicesDailyRents.add(TableInfo.Index("index_daily_rents_carId_dateKey", true, listOf("carId", "dateKey"), listOf("ASC",
            "ASC")))
        _indicesDailyRents.add(TableInfo.Index("index_daily_rents_carId", false, listOf("carId"), listOf("ASC")))
        _indicesDailyRents.add(TableInfo.Index("index_daily_rents_dateKey", false, listOf("dateKey"), listOf("ASC")))
        val _infoDailyRents: TableInfo = TableInfo("daily_rents", _columnsDailyRents, _foreignKeysDailyRents, _indicesDailyRents)
        val _existingDailyRents: TableInfo = read(connection, "daily_rents")
        if (!_infoDailyRents.equals(_existingDailyRents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_rents(ru.galritro.calctaxi.data.local.entity.DailyRentEntity).
              | Expected:
              |""".trimMargin() + _infoDailyRents + """
              |
              | Found:
              |""".trimMargin() + _existingDailyRents)
        }
        // Reached only after cars, shifts and daily_rents have all matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * With no shadow tables or views, change notifications are tracked directly on the three entity
   * tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cars", "shifts", "daily_rents")
  }

  public override fun clearAllTables() {
    // The true flag tells the library the schema has foreign keys, which shifts and daily_rents do
    // through carId.
    super.performClear(true, "cars", "shifts", "daily_rents")
  }

  /**
   * Each DAO interface is mapped to the converter classes its implementation reports through
   * getRequiredConverters.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CarDao::class, CarDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShiftDao::class, ShiftDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyRentDao::class, DailyRentDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty because no auto-migration specs are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto migrations exist, so version upgrades rely on the destructive fallback set in
   * AppDatabase.create.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the cached lazy instance, creating it on the first call.
   */
  public override fun carDao(): CarDao = _carDao.value

  public override fun shiftDao(): ShiftDao = _shiftDao.value

  public override fun dailyRentDao(): DailyRentDao = _dailyRentDao.value
}
