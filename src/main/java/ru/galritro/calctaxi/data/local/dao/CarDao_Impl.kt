/*
 * Reads and writes rows of the SQLite table cars through Room and converts each row to and from
 * CarEntity. Writes use one of three statement adapters built once in init, or a hand-bound UPDATE
 * or DELETE statement, and each runs through performSuspending on a writable connection inside a
 * transaction. Reads either run once as suspend calls on a read-only connection, or are wrapped by
 * createFlow, which runs the query again whenever the cars table changes. Because of that, any
 * write made here makes every open observer emit fresh data. The two enum columns pass through one
 * shared Converters instance as text, and both booleans are stored as 1 or 0.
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
import ru.galritro.calctaxi.data.local.db.Converters
import ru.galritro.calctaxi.data.local.entity.CarEntity
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType

/**
 * Implements CarDao on a RoomDatabase. Every statement in the class targets the single table cars,
 * and all row mapping depends on the sixteen column names used below staying as they are.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class CarDao_Impl(
  __db: RoomDatabase,
) : CarDao {
  /**
   * Database handle passed to every performSuspending and createFlow call. It supplies the
   * connections and the table-change tracking that makes the Flows emit again.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter used by insert. On a key or constraint conflict the statement aborts and the
   * call throws, leaving the existing row untouched.
   */
  private val __insertAdapterOfCarEntity: EntityInsertAdapter<CarEntity>

  /**
   * Insert adapter used by insertAll. On a conflict SQLite deletes the clashing row and writes the
   * new one, so a repeated id overwrites instead of failing.
   */
  private val __insertOrReplaceAdapterOfCarEntity: EntityInsertAdapter<CarEntity>

  /**
   * Update adapter used by update. It finds the target row by the entity's id and rewrites all of
   * its columns.
   */
  private val __updateAdapterOfCarEntity: EntityDeleteOrUpdateAdapter<CarEntity>

  /**
   * One Converters instance shared by all adapters and queries. Its from-methods turn
   * OwnershipType and FuelType into stored text and its to-methods turn that text back, so the two
   * directions must stay inverse to each other.
   */
  private val __converters: Converters = Converters()
  /**
   * The adapters are created once per DAO instance and their SQL is fixed, so each later call only
   * rebinds values into the same statement text.
   */
  init {
    this.__db = __db
    // Anonymous adapter: createQuery supplies the SQL, and bind fills its sixteen placeholders
    // from one CarEntity.
    this.__insertAdapterOfCarEntity = object : EntityInsertAdapter<CarEntity>() {
      // The column list and the placeholder order must match the bind indexes below, one to
      // sixteen. nullif(?, 0) turns an id of 0 into NULL, so a new CarEntity with id 0 lets the
      // table assign the key, while any other id is written as given. For example, id 7 inserts
      // row 7 or, if 7 already exists, aborts.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `cars` (`id`,`brand`,`model`,`year`,`plateNumber`,`vin`,`photoUrl`,`imageResName`,`ownershipType`,`fuelType`,`isBiFuel`,`defaultRentCost`,`defaultAmortizationPerKm`,`defaultFuelConsumption`,`currentOdometer`,`isArchived`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every field in column order. Nullable fields are bound as SQL NULL instead of being
      // skipped, because each placeholder must receive a value.
      protected override fun bind(statement: SQLiteStatement, entity: CarEntity) {
        // The id is bound unchanged; the nullif in the SQL, not this line, deals with 0.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.brand)
        statement.bindText(3, entity.model)
        // Copying the property into a local lets Kotlin smart-cast it to Int after the null check,
        // so the check and the bind see the same value.
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          // Integers are bound through bindLong, so year is widened to Long here and narrowed back
          // with toInt on read.
          statement.bindLong(4, _tmpYear.toLong())
        }
        // plateNumber, vin, photoUrl and imageResName all follow this null-or-text pattern, each
        // at its own index from five to eight.
        val _tmpPlateNumber: String? = entity.plateNumber
        if (_tmpPlateNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPlateNumber)
        }
        val _tmpVin: String? = entity.vin
        if (_tmpVin == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpVin)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPhotoUrl)
        }
        // A null here is stored as NULL, not as an empty string, and the readers below turn it
        // back into null through isNull.
        val _tmpImageResName: String? = entity.imageResName
        if (_tmpImageResName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpImageResName)
        }
        // The enums are stored as the text Converters produces, so changing that text changes what
        // rows already in the table decode to.
        statement.bindText(9, __converters.fromOwnershipType(entity.ownershipType))
        statement.bindText(10, __converters.fromFuelType(entity.fuelType))
        // Booleans are stored as integers, true as 1 and false as 0.
        val _tmp: Int = if (entity.isBiFuel) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        // The three default figures and the odometer are bound as REAL doubles with no rounding.
        statement.bindDouble(12, entity.defaultRentCost)
        statement.bindDouble(13, entity.defaultAmortizationPerKm)
        statement.bindDouble(14, entity.defaultFuelConsumption)
        statement.bindDouble(15, entity.currentOdometer)
        // isArchived uses the same 1/0 encoding, and observeActiveCars and observeArchivedCars
        // filter on exactly these two values.
        val _tmp_1: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
      }
    }
    // Second insert adapter; only the conflict clause in its SQL differs from the first.
    this.__insertOrReplaceAdapterOfCarEntity = object : EntityInsertAdapter<CarEntity>() {
      // Same column list and the same nullif handling of id 0, but with OR REPLACE a clash on the
      // key removes the old row before this one is inserted.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cars` (`id`,`brand`,`model`,`year`,`plateNumber`,`vin`,`photoUrl`,`imageResName`,`ownershipType`,`fuelType`,`isBiFuel`,`defaultRentCost`,`defaultAmortizationPerKm`,`defaultFuelConsumption`,`currentOdometer`,`isArchived`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding matches the first adapter index for index. A change to the column order must be
      // made in all three adapters, or values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CarEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.brand)
        statement.bindText(3, entity.model)
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpYear.toLong())
        }
        val _tmpPlateNumber: String? = entity.plateNumber
        if (_tmpPlateNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPlateNumber)
        }
        val _tmpVin: String? = entity.vin
        if (_tmpVin == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpVin)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPhotoUrl)
        }
        val _tmpImageResName: String? = entity.imageResName
        if (_tmpImageResName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpImageResName)
        }
        // Uses the same Converters calls as the plain insert, so both insert paths write identical
        // text for a given enum value.
        statement.bindText(9, __converters.fromOwnershipType(entity.ownershipType))
        statement.bindText(10, __converters.fromFuelType(entity.fuelType))
        val _tmp: Int = if (entity.isBiFuel) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindDouble(12, entity.defaultRentCost)
        statement.bindDouble(13, entity.defaultAmortizationPerKm)
        statement.bindDouble(14, entity.defaultFuelConsumption)
        statement.bindDouble(15, entity.currentOdometer)
        val _tmp_1: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
      }
    }
    // Update adapter; its handle call executes one UPDATE per entity.
    this.__updateAdapterOfCarEntity = object : EntityDeleteOrUpdateAdapter<CarEntity>() {
      // Sets every column, including id itself, on the row whose id equals the entity's id. If no
      // row has that id, nothing is written and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `cars` SET `id` = ?,`brand` = ?,`model` = ?,`year` = ?,`plateNumber` = ?,`vin` = ?,`photoUrl` = ?,`imageResName` = ?,`ownershipType` = ?,`fuelType` = ?,`isBiFuel` = ?,`defaultRentCost` = ?,`defaultAmortizationPerKm` = ?,`defaultFuelConsumption` = ?,`currentOdometer` = ?,`isArchived` = ? WHERE `id` = ?"

      // Indexes 1 to 16 fill the SET list in the same order the insert adapters use.
      protected override fun bind(statement: SQLiteStatement, entity: CarEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.brand)
        statement.bindText(3, entity.model)
        // A full-row update binds a null field as NULL, so saving an entity whose year is null
        // clears a year already stored.
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpYear.toLong())
        }
        // The same holds for the four optional text fields: a null here overwrites stored text
        // with NULL.
        val _tmpPlateNumber: String? = entity.plateNumber
        if (_tmpPlateNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPlateNumber)
        }
        val _tmpVin: String? = entity.vin
        if (_tmpVin == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpVin)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPhotoUrl)
        }
        val _tmpImageResName: String? = entity.imageResName
        if (_tmpImageResName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpImageResName)
        }
        statement.bindText(9, __converters.fromOwnershipType(entity.ownershipType))
        statement.bindText(10, __converters.fromFuelType(entity.fuelType))
        val _tmp: Int = if (entity.isBiFuel) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        // These columns are overwritten too. If an entity is read, updateOdometer runs, and the
        // old entity is then passed to update, the earlier odometer value is written back.
        statement.bindDouble(12, entity.defaultRentCost)
        statement.bindDouble(13, entity.defaultAmortizationPerKm)
        statement.bindDouble(14, entity.defaultFuelConsumption)
        statement.bindDouble(15, entity.currentOdometer)
        val _tmp_1: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
        // Index 17 is the WHERE id placeholder. It receives the same id as index 1, so update
        // never changes a row's key.
        statement.bindLong(17, entity.id)
      }
    }
  }

  /**
   * Inserts one car on a writable connection inside a transaction and returns its row id. When the
   * car's id was 0, that returned id is the only place the assigned key appears, since the passed
   * entity still holds 0. A conflict aborts the insert and the exception reaches the caller.
   */
  public override suspend fun insert(car: CarEntity): Long = performSuspending(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfCarEntity.insertAndReturnId(_connection, car)
    // Returned as the value of the transaction block, which performSuspending hands back to the
    // caller.
    _result
  }

  /**
   * Inserts or replaces every car within one transaction and returns their row ids. An empty list
   * writes nothing and returns an empty list.
   */
  public override suspend fun insertAll(cars: List<CarEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertOrReplaceAdapterOfCarEntity.insertAndReturnIdsList(_connection,
        cars)
    // Each returned id belongs to the car at the same position in the input list.
    _result
  }

  /**
   * Writes every column of car over the stored row with the same id. It returns Unit, so an id
   * that matches no row goes unnoticed.
   */
  public override suspend fun update(car: CarEntity): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfCarEntity.handle(_connection, car)
  }

  /**
   * Emits the cars that are not archived, sorted by brand and then model. It emits again after any
   * write to cars, even one that leaves this result unchanged.
   */
  public override fun observeActiveCars(): Flow<List<CarEntity>> {
    // isArchived = 0 selects only rows written with false, using the 1/0 encoding from the
    // adapters.
    val _sql: String = "SELECT * FROM cars WHERE isArchived = 0 ORDER BY brand ASC, model ASC"
    // The false argument runs the query outside a transaction. arrayOf("cars") names the table
    // whose changes make createFlow run the block again.
    return createFlow(__db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Each run prepares a fresh statement, and the finally block closes it even when a column
      // lookup or a conversion throws.
      try {
        // Column positions are looked up by name in the SELECT * result, so a renamed or dropped
        // column throws here instead of returning data from the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlateNumber: Int = getColumnIndexOrThrow(_stmt, "plateNumber")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfImageResName: Int = getColumnIndexOrThrow(_stmt, "imageResName")
        val _columnIndexOfOwnershipType: Int = getColumnIndexOrThrow(_stmt, "ownershipType")
        val _columnIndexOfFuelType: Int = getColumnIndexOrThrow(_stmt, "fuelType")
        val _columnIndexOfIsBiFuel: Int = getColumnIndexOrThrow(_stmt, "isBiFuel")
        val _columnIndexOfDefaultRentCost: Int = getColumnIndexOrThrow(_stmt, "defaultRentCost")
        val _columnIndexOfDefaultAmortizationPerKm: Int = getColumnIndexOrThrow(_stmt,
            "defaultAmortizationPerKm")
        val _columnIndexOfDefaultFuelConsumption: Int = getColumnIndexOrThrow(_stmt,
            "defaultFuelConsumption")
        val _columnIndexOfCurrentOdometer: Int = getColumnIndexOrThrow(_stmt, "currentOdometer")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        // The list starts empty, so when no row matches the Flow emits an empty list, never null.
        val _result: MutableList<CarEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, ending the loop.
        while (_stmt.step()) {
          val _item: CarEntity
          val _tmpId: Long
          // id, brand and model are read without a null check, so a row must hold values for all
          // three.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          // Nullable columns are checked with isNull first. SQLite reports a NULL integer as 0, so
          // without this check a missing year would come back as 0 instead of null.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            // The stored Long is narrowed to Int with toInt, which keeps only the low 32 bits.
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlateNumber: String?
          if (_stmt.isNull(_columnIndexOfPlateNumber)) {
            _tmpPlateNumber = null
          } else {
            _tmpPlateNumber = _stmt.getText(_columnIndexOfPlateNumber)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpImageResName: String?
          if (_stmt.isNull(_columnIndexOfImageResName)) {
            _tmpImageResName = null
          } else {
            _tmpImageResName = _stmt.getText(_columnIndexOfImageResName)
          }
          // Each enum column is read as text and decoded through the shared Converters instance.
          val _tmpOwnershipType: OwnershipType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOwnershipType)
          // What happens to text that matches no OwnershipType depends on toOwnershipType.
          _tmpOwnershipType = __converters.toOwnershipType(_tmp)
          val _tmpFuelType: FuelType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfFuelType)
          _tmpFuelType = __converters.toFuelType(_tmp_1)
          val _tmpIsBiFuel: Boolean
          val _tmp_2: Int
          // Any non-zero stored value reads as true. For example, 1 and 2 both give true, and only
          // 0 gives false.
          _tmp_2 = _stmt.getLong(_columnIndexOfIsBiFuel).toInt()
          _tmpIsBiFuel = _tmp_2 != 0
          val _tmpDefaultRentCost: Double
          _tmpDefaultRentCost = _stmt.getDouble(_columnIndexOfDefaultRentCost)
          val _tmpDefaultAmortizationPerKm: Double
          _tmpDefaultAmortizationPerKm = _stmt.getDouble(_columnIndexOfDefaultAmortizationPerKm)
          val _tmpDefaultFuelConsumption: Double
          _tmpDefaultFuelConsumption = _stmt.getDouble(_columnIndexOfDefaultFuelConsumption)
          val _tmpCurrentOdometer: Double
          _tmpCurrentOdometer = _stmt.getDouble(_columnIndexOfCurrentOdometer)
          val _tmpIsArchived: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_3 != 0
          // The constructor arguments are positional, so their order must follow CarEntity's
          // parameter order.
          _item =
              CarEntity(_tmpId,_tmpBrand,_tmpModel,_tmpYear,_tmpPlateNumber,_tmpVin,_tmpPhotoUrl,_tmpImageResName,_tmpOwnershipType,_tmpFuelType,_tmpIsBiFuel,_tmpDefaultRentCost,_tmpDefaultAmortizationPerKm,_tmpDefaultFuelConsumption,_tmpCurrentOdometer,_tmpIsArchived)
          _result.add(_item)
        }
        // The finished list is the value createFlow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the archived cars, meaning rows whose isArchived is stored as 1, sorted by brand and
   * then model.
   */
  public override fun observeArchivedCars(): Flow<List<CarEntity>> {
    val _sql: String = "SELECT * FROM cars WHERE isArchived = 1 ORDER BY brand ASC, model ASC"
    // This Flow and observeActiveCars both watch cars. After setArchived flips a car, both run
    // again, and the car moves from one list to the other in their next emissions.
    return createFlow(__db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column names are resolved on every run, exactly as in observeActiveCars, so schema
        // changes break all the readers alike.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlateNumber: Int = getColumnIndexOrThrow(_stmt, "plateNumber")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfImageResName: Int = getColumnIndexOrThrow(_stmt, "imageResName")
        val _columnIndexOfOwnershipType: Int = getColumnIndexOrThrow(_stmt, "ownershipType")
        val _columnIndexOfFuelType: Int = getColumnIndexOrThrow(_stmt, "fuelType")
        val _columnIndexOfIsBiFuel: Int = getColumnIndexOrThrow(_stmt, "isBiFuel")
        val _columnIndexOfDefaultRentCost: Int = getColumnIndexOrThrow(_stmt, "defaultRentCost")
        val _columnIndexOfDefaultAmortizationPerKm: Int = getColumnIndexOrThrow(_stmt,
            "defaultAmortizationPerKm")
        val _columnIndexOfDefaultFuelConsumption: Int = getColumnIndexOrThrow(_stmt,
            "defaultFuelConsumption")
        val _columnIndexOfCurrentOdometer: Int = getColumnIndexOrThrow(_stmt, "currentOdometer")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _result: MutableList<CarEntity> = mutableListOf()
        // Builds one CarEntity per archived row; the field handling matches the active list.
        while (_stmt.step()) {
          val _item: CarEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          // year can be NULL here as well, and it is returned as null rather than 0.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlateNumber: String?
          if (_stmt.isNull(_columnIndexOfPlateNumber)) {
            _tmpPlateNumber = null
          } else {
            _tmpPlateNumber = _stmt.getText(_columnIndexOfPlateNumber)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpImageResName: String?
          if (_stmt.isNull(_columnIndexOfImageResName)) {
            _tmpImageResName = null
          } else {
            _tmpImageResName = _stmt.getText(_columnIndexOfImageResName)
          }
          val _tmpOwnershipType: OwnershipType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOwnershipType)
          // The same stored text maps to the same OwnershipType in every reader, because all of
          // them share __converters.
          _tmpOwnershipType = __converters.toOwnershipType(_tmp)
          val _tmpFuelType: FuelType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfFuelType)
          _tmpFuelType = __converters.toFuelType(_tmp_1)
          val _tmpIsBiFuel: Boolean
          val _tmp_2: Int
          // The bi-fuel flag is decoded with the same non-zero rule as in every other reader.
          _tmp_2 = _stmt.getLong(_columnIndexOfIsBiFuel).toInt()
          _tmpIsBiFuel = _tmp_2 != 0
          val _tmpDefaultRentCost: Double
          _tmpDefaultRentCost = _stmt.getDouble(_columnIndexOfDefaultRentCost)
          val _tmpDefaultAmortizationPerKm: Double
          _tmpDefaultAmortizationPerKm = _stmt.getDouble(_columnIndexOfDefaultAmortizationPerKm)
          val _tmpDefaultFuelConsumption: Double
          _tmpDefaultFuelConsumption = _stmt.getDouble(_columnIndexOfDefaultFuelConsumption)
          val _tmpCurrentOdometer: Double
          _tmpCurrentOdometer = _stmt.getDouble(_columnIndexOfCurrentOdometer)
          val _tmpIsArchived: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_3 != 0
          _item =
              CarEntity(_tmpId,_tmpBrand,_tmpModel,_tmpYear,_tmpPlateNumber,_tmpVin,_tmpPhotoUrl,_tmpImageResName,_tmpOwnershipType,_tmpFuelType,_tmpIsBiFuel,_tmpDefaultRentCost,_tmpDefaultAmortizationPerKm,_tmpDefaultFuelConsumption,_tmpCurrentOdometer,_tmpIsArchived)
          _result.add(_item)
        }
        // An empty archive emits an empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every car, archived or not, sorted by brand and then model. Cars that share both brand
   * and model come back in whatever order SQLite returns them.
   */
  public override fun observeAllCars(): Flow<List<CarEntity>> {
    val _sql: String = "SELECT * FROM cars ORDER BY brand ASC, model ASC"
    // Registers on cars like the other observers, so it emits again after any insert, update or
    // delete made through this DAO.
    return createFlow(__db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The column lookup is the same as in the two filtered queries, since all three select
        // every column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlateNumber: Int = getColumnIndexOrThrow(_stmt, "plateNumber")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfImageResName: Int = getColumnIndexOrThrow(_stmt, "imageResName")
        val _columnIndexOfOwnershipType: Int = getColumnIndexOrThrow(_stmt, "ownershipType")
        val _columnIndexOfFuelType: Int = getColumnIndexOrThrow(_stmt, "fuelType")
        val _columnIndexOfIsBiFuel: Int = getColumnIndexOrThrow(_stmt, "isBiFuel")
        val _columnIndexOfDefaultRentCost: Int = getColumnIndexOrThrow(_stmt, "defaultRentCost")
        val _columnIndexOfDefaultAmortizationPerKm: Int = getColumnIndexOrThrow(_stmt,
            "defaultAmortizationPerKm")
        val _columnIndexOfDefaultFuelConsumption: Int = getColumnIndexOrThrow(_stmt,
            "defaultFuelConsumption")
        val _columnIndexOfCurrentOdometer: Int = getColumnIndexOrThrow(_stmt, "currentOdometer")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _result: MutableList<CarEntity> = mutableListOf()
        // The loop runs once per car in the table; an empty table ends it at once.
        while (_stmt.step()) {
          val _item: CarEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          // The optional fields are read null-safe, exactly as in the filtered lists.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlateNumber: String?
          if (_stmt.isNull(_columnIndexOfPlateNumber)) {
            _tmpPlateNumber = null
          } else {
            _tmpPlateNumber = _stmt.getText(_columnIndexOfPlateNumber)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpImageResName: String?
          if (_stmt.isNull(_columnIndexOfImageResName)) {
            _tmpImageResName = null
          } else {
            _tmpImageResName = _stmt.getText(_columnIndexOfImageResName)
          }
          val _tmpOwnershipType: OwnershipType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOwnershipType)
          _tmpOwnershipType = __converters.toOwnershipType(_tmp)
          val _tmpFuelType: FuelType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfFuelType)
          _tmpFuelType = __converters.toFuelType(_tmp_1)
          val _tmpIsBiFuel: Boolean
          val _tmp_2: Int
          // The isArchived column further down is read the same way, so archived and active cars
          // come back with the correct flag.
          _tmp_2 = _stmt.getLong(_columnIndexOfIsBiFuel).toInt()
          _tmpIsBiFuel = _tmp_2 != 0
          val _tmpDefaultRentCost: Double
          _tmpDefaultRentCost = _stmt.getDouble(_columnIndexOfDefaultRentCost)
          val _tmpDefaultAmortizationPerKm: Double
          _tmpDefaultAmortizationPerKm = _stmt.getDouble(_columnIndexOfDefaultAmortizationPerKm)
          val _tmpDefaultFuelConsumption: Double
          _tmpDefaultFuelConsumption = _stmt.getDouble(_columnIndexOfDefaultFuelConsumption)
          val _tmpCurrentOdometer: Double
          _tmpCurrentOdometer = _stmt.getDouble(_columnIndexOfCurrentOdometer)
          val _tmpIsArchived: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_3 != 0
          _item =
              CarEntity(_tmpId,_tmpBrand,_tmpModel,_tmpYear,_tmpPlateNumber,_tmpVin,_tmpPhotoUrl,_tmpImageResName,_tmpOwnershipType,_tmpFuelType,_tmpIsBiFuel,_tmpDefaultRentCost,_tmpDefaultAmortizationPerKm,_tmpDefaultFuelConsumption,_tmpCurrentOdometer,_tmpIsArchived)
          _result.add(_item)
        }
        // The whole table, converted, is emitted as one list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the car with the given id, or null when no row has it, and emits again after any change
   * to cars. A later insert of that id therefore turns a null emission into a car, and deleteById
   * turns it back into null.
   */
  public override fun observeById(id: Long): Flow<CarEntity?> {
    // LIMIT 1 caps the result at one row; id is the key used by update and deleteById.
    val _sql: String = "SELECT * FROM cars WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder indexes start at 1.
        var _argIndex: Int = 1
        // The id is bound before any step, so the query runs with it in place.
        _stmt.bindLong(_argIndex, id)
        // Column indexes are resolved after binding; binding does not change the result's columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlateNumber: Int = getColumnIndexOrThrow(_stmt, "plateNumber")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfImageResName: Int = getColumnIndexOrThrow(_stmt, "imageResName")
        val _columnIndexOfOwnershipType: Int = getColumnIndexOrThrow(_stmt, "ownershipType")
        val _columnIndexOfFuelType: Int = getColumnIndexOrThrow(_stmt, "fuelType")
        val _columnIndexOfIsBiFuel: Int = getColumnIndexOrThrow(_stmt, "isBiFuel")
        val _columnIndexOfDefaultRentCost: Int = getColumnIndexOrThrow(_stmt, "defaultRentCost")
        val _columnIndexOfDefaultAmortizationPerKm: Int = getColumnIndexOrThrow(_stmt,
            "defaultAmortizationPerKm")
        val _columnIndexOfDefaultFuelConsumption: Int = getColumnIndexOrThrow(_stmt,
            "defaultFuelConsumption")
        val _columnIndexOfCurrentOdometer: Int = getColumnIndexOrThrow(_stmt, "currentOdometer")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        // A single step is enough because at most one row can come back.
        val _result: CarEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          // Same null-safe reading of year as in the list queries.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlateNumber: String?
          if (_stmt.isNull(_columnIndexOfPlateNumber)) {
            _tmpPlateNumber = null
          } else {
            _tmpPlateNumber = _stmt.getText(_columnIndexOfPlateNumber)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpImageResName: String?
          if (_stmt.isNull(_columnIndexOfImageResName)) {
            _tmpImageResName = null
          } else {
            _tmpImageResName = _stmt.getText(_columnIndexOfImageResName)
          }
          val _tmpOwnershipType: OwnershipType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOwnershipType)
          _tmpOwnershipType = __converters.toOwnershipType(_tmp)
          val _tmpFuelType: FuelType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfFuelType)
          _tmpFuelType = __converters.toFuelType(_tmp_1)
          val _tmpIsBiFuel: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsBiFuel).toInt()
          _tmpIsBiFuel = _tmp_2 != 0
          val _tmpDefaultRentCost: Double
          _tmpDefaultRentCost = _stmt.getDouble(_columnIndexOfDefaultRentCost)
          val _tmpDefaultAmortizationPerKm: Double
          _tmpDefaultAmortizationPerKm = _stmt.getDouble(_columnIndexOfDefaultAmortizationPerKm)
          val _tmpDefaultFuelConsumption: Double
          _tmpDefaultFuelConsumption = _stmt.getDouble(_columnIndexOfDefaultFuelConsumption)
          val _tmpCurrentOdometer: Double
          _tmpCurrentOdometer = _stmt.getDouble(_columnIndexOfCurrentOdometer)
          val _tmpIsArchived: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_3 != 0
          _result =
              CarEntity(_tmpId,_tmpBrand,_tmpModel,_tmpYear,_tmpPlateNumber,_tmpVin,_tmpPhotoUrl,_tmpImageResName,_tmpOwnershipType,_tmpFuelType,_tmpIsBiFuel,_tmpDefaultRentCost,_tmpDefaultAmortizationPerKm,_tmpDefaultFuelConsumption,_tmpCurrentOdometer,_tmpIsArchived)
        } else {
          // A missing row yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // The statement is closed on both the found and the not-found path.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeById. It reads once and returns null when the id is absent.
   */
  public override suspend fun getById(id: Long): CarEntity? {
    val _sql: String = "SELECT * FROM cars WHERE id = ? LIMIT 1"
    // true marks the work as read-only and false keeps it outside a transaction, the opposite of
    // the flags every write method passes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound to the requested id.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlateNumber: Int = getColumnIndexOrThrow(_stmt, "plateNumber")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfImageResName: Int = getColumnIndexOrThrow(_stmt, "imageResName")
        val _columnIndexOfOwnershipType: Int = getColumnIndexOrThrow(_stmt, "ownershipType")
        val _columnIndexOfFuelType: Int = getColumnIndexOrThrow(_stmt, "fuelType")
        val _columnIndexOfIsBiFuel: Int = getColumnIndexOrThrow(_stmt, "isBiFuel")
        val _columnIndexOfDefaultRentCost: Int = getColumnIndexOrThrow(_stmt, "defaultRentCost")
        val _columnIndexOfDefaultAmortizationPerKm: Int = getColumnIndexOrThrow(_stmt,
            "defaultAmortizationPerKm")
        val _columnIndexOfDefaultFuelConsumption: Int = getColumnIndexOrThrow(_stmt,
            "defaultFuelConsumption")
        val _columnIndexOfCurrentOdometer: Int = getColumnIndexOrThrow(_stmt, "currentOdometer")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        // Assigned on both branches below, so it is definitely initialized before being returned.
        val _result: CarEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlateNumber: String?
          if (_stmt.isNull(_columnIndexOfPlateNumber)) {
            _tmpPlateNumber = null
          } else {
            _tmpPlateNumber = _stmt.getText(_columnIndexOfPlateNumber)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpImageResName: String?
          if (_stmt.isNull(_columnIndexOfImageResName)) {
            _tmpImageResName = null
          } else {
            _tmpImageResName = _stmt.getText(_columnIndexOfImageResName)
          }
          val _tmpOwnershipType: OwnershipType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOwnershipType)
          _tmpOwnershipType = __converters.toOwnershipType(_tmp)
          val _tmpFuelType: FuelType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfFuelType)
          _tmpFuelType = __converters.toFuelType(_tmp_1)
          val _tmpIsBiFuel: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsBiFuel).toInt()
          _tmpIsBiFuel = _tmp_2 != 0
          val _tmpDefaultRentCost: Double
          _tmpDefaultRentCost = _stmt.getDouble(_columnIndexOfDefaultRentCost)
          val _tmpDefaultAmortizationPerKm: Double
          _tmpDefaultAmortizationPerKm = _stmt.getDouble(_columnIndexOfDefaultAmortizationPerKm)
          val _tmpDefaultFuelConsumption: Double
          _tmpDefaultFuelConsumption = _stmt.getDouble(_columnIndexOfDefaultFuelConsumption)
          val _tmpCurrentOdometer: Double
          _tmpCurrentOdometer = _stmt.getDouble(_columnIndexOfCurrentOdometer)
          val _tmpIsArchived: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_3 != 0
          _result =
              CarEntity(_tmpId,_tmpBrand,_tmpModel,_tmpYear,_tmpPlateNumber,_tmpVin,_tmpPhotoUrl,_tmpImageResName,_tmpOwnershipType,_tmpFuelType,_tmpIsBiFuel,_tmpDefaultRentCost,_tmpDefaultAmortizationPerKm,_tmpDefaultFuelConsumption,_tmpCurrentOdometer,_tmpIsArchived)
        } else {
          // An unknown id returns null instead of throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all cars once, ordered by id ascending rather than by name as the observers are. An
   * empty table gives an empty list.
   */
  public override suspend fun getAll(): List<CarEntity> {
    val _sql: String = "SELECT * FROM cars ORDER BY id ASC"
    // A single read-only pass; later changes to cars are not reported to the caller.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The column lookup matches the observers, so getAll and observeAllCars return equal
        // entities for the same row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlateNumber: Int = getColumnIndexOrThrow(_stmt, "plateNumber")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfImageResName: Int = getColumnIndexOrThrow(_stmt, "imageResName")
        val _columnIndexOfOwnershipType: Int = getColumnIndexOrThrow(_stmt, "ownershipType")
        val _columnIndexOfFuelType: Int = getColumnIndexOrThrow(_stmt, "fuelType")
        val _columnIndexOfIsBiFuel: Int = getColumnIndexOrThrow(_stmt, "isBiFuel")
        val _columnIndexOfDefaultRentCost: Int = getColumnIndexOrThrow(_stmt, "defaultRentCost")
        val _columnIndexOfDefaultAmortizationPerKm: Int = getColumnIndexOrThrow(_stmt,
            "defaultAmortizationPerKm")
        val _columnIndexOfDefaultFuelConsumption: Int = getColumnIndexOrThrow(_stmt,
            "defaultFuelConsumption")
        val _columnIndexOfCurrentOdometer: Int = getColumnIndexOrThrow(_stmt, "currentOdometer")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _result: MutableList<CarEntity> = mutableListOf()
        // Rows arrive in id order, so the list keeps that order.
        while (_stmt.step()) {
          val _item: CarEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlateNumber: String?
          if (_stmt.isNull(_columnIndexOfPlateNumber)) {
            _tmpPlateNumber = null
          } else {
            _tmpPlateNumber = _stmt.getText(_columnIndexOfPlateNumber)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpImageResName: String?
          if (_stmt.isNull(_columnIndexOfImageResName)) {
            _tmpImageResName = null
          } else {
            _tmpImageResName = _stmt.getText(_columnIndexOfImageResName)
          }
          val _tmpOwnershipType: OwnershipType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOwnershipType)
          _tmpOwnershipType = __converters.toOwnershipType(_tmp)
          val _tmpFuelType: FuelType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfFuelType)
          _tmpFuelType = __converters.toFuelType(_tmp_1)
          val _tmpIsBiFuel: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsBiFuel).toInt()
          _tmpIsBiFuel = _tmp_2 != 0
          val _tmpDefaultRentCost: Double
          _tmpDefaultRentCost = _stmt.getDouble(_columnIndexOfDefaultRentCost)
          val _tmpDefaultAmortizationPerKm: Double
          _tmpDefaultAmortizationPerKm = _stmt.getDouble(_columnIndexOfDefaultAmortizationPerKm)
          val _tmpDefaultFuelConsumption: Double
          _tmpDefaultFuelConsumption = _stmt.getDouble(_columnIndexOfDefaultFuelConsumption)
          val _tmpCurrentOdometer: Double
          _tmpCurrentOdometer = _stmt.getDouble(_columnIndexOfCurrentOdometer)
          val _tmpIsArchived: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp_3 != 0
          // Built the same way as in every other reader.
          _item =
              CarEntity(_tmpId,_tmpBrand,_tmpModel,_tmpYear,_tmpPlateNumber,_tmpVin,_tmpPhotoUrl,_tmpImageResName,_tmpOwnershipType,_tmpFuelType,_tmpIsBiFuel,_tmpDefaultRentCost,_tmpDefaultAmortizationPerKm,_tmpDefaultFuelConsumption,_tmpCurrentOdometer,_tmpIsArchived)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed even if a conversion throws partway through the rows.
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many cars are not archived and counts again after any change to cars.
   */
  public override fun observeActiveCount(): Flow<Int> {
    // Counts only rows with isArchived stored as 0, the same set observeActiveCars lists.
    val _sql: String = "SELECT COUNT(*) FROM cars WHERE isArchived = 0"
    return createFlow(__db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, 0 on an empty table, so the else branch only covers a
        // step that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 holds the count; it is read as Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Falls back to a count of 0.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks one car as archived or active by id inside a write transaction, touching only
   * isArchived. An id that matches no row changes nothing and raises no error.
   */
  public override suspend fun setArchived(id: Long, archived: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE cars SET isArchived = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // true becomes 1 and false becomes 0, the encoding the adapters write and the observe
      // queries filter on.
      val _tmp: Int = if (archived) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // The second placeholder is the WHERE id.
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // One step runs the UPDATE; no result row is read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces only currentOdometer for the given id and leaves every other column as it was. The
   * value is stored exactly as passed, even if it is lower than the reading already stored.
   */
  public override suspend fun updateOdometer(id: Long, odometer: Double): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE cars SET currentOdometer = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Bound as a REAL, like the odometer the adapters write.
      _stmt.bindDouble(_argIndex, odometer)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // Executes the update; an unknown id matches no row and is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the row with this id; an unknown id changes nothing. Observers of cars then run again,
   * and observeById for this id emits null.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM cars WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A single step runs the DELETE.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the whole table with one statement inside a write transaction. Every open Flow here
   * then emits an empty list, or 0 for the active count.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM cars"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Runs the delete; nothing is returned.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Companion object that Room queries for converters supplied from outside the DAO.
   */
  public companion object {
    /**
     * Returns an empty list; the only converter used here is the Converters instance this class
     * constructs itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
