/*
 * Writes all cars, shifts, daily rents and the default fuel price into one JSON file in the app
 * cache, and restores them from a file picked by URI. The backup path reads every table and the
 * preference, then turns each record into an object through the private mapper pairs. The restore
 * path reads and parses the whole text, checks the marker and the required arrays, and maps every
 * record before the database is touched. It then deletes and reinserts all rows in one Room
 * transaction and updates the fuel price only afterwards. Parse and mapping errors surface as
 * BackupException.
 */
package ru.galritro.calctaxi.data.repository

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject
import ru.galritro.calctaxi.data.local.db.AppDatabase
import ru.galritro.calctaxi.data.local.entity.CarEntity
import ru.galritro.calctaxi.data.local.entity.DailyRentEntity
import ru.galritro.calctaxi.data.local.entity.ShiftEntity
import ru.galritro.calctaxi.data.local.prefs.UserPreferences
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType

/**
 * JSON backup/restore. Schema (v1):
 * {
 *   "app": "calctaxi",
 *   "version": 1,
 *   "createdAt": "<ISO_LOCAL_DATE_TIME>",
 *   "settings": { "defaultFuelPrice": <double> },
 *   "cars":   [ { ... } ],
 *   "shifts": [ { ... } ],
 *   "dailyRents": [ { ... } ]
 * }
 *
 * Restore replaces ALL local data atomically (cars/shifts/rents).
 */
class BackupRepository(
    private val context: Context,
    private val database: AppDatabase,
    private val userPreferences: UserPreferences
) {

    /**
     * Both backup and restore use these same DAO instances, taken once when the repository is
     * built.
     */
    private val carDao = database.carDao()
    private val shiftDao = database.shiftDao()
    private val dailyRentDao = database.dailyRentDao()

    /** Создаёт backup-файл в cacheDir и возвращает его. */
    suspend fun createBackupFile(): File = withContext(Dispatchers.IO) {
        val cars = carDao.getAll()
        val shifts = shiftDao.getAll()
        val rents = dailyRentDao.getAll()
        // first() suspends until the preference flow emits, then takes only that current value.
        val defaultFuelPrice = userPreferences.defaultFuelPrice.first()

        val root = JSONObject().apply {
            put("app", APP_MARKER)
            put("version", BACKUP_VERSION)
            put(
                "createdAt",
                LocalDateTime.now()
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            )
            put(
                "settings",
                JSONObject().apply { put("defaultFuelPrice", defaultFuelPrice) }
            )
            put("cars", cars.toJsonArray(::carToJson))
            put("shifts", shifts.toJsonArray(::shiftToJson))
            put("dailyRents", rents.toJsonArray(::rentToJson))
        }

        // The name carries only the date, so a second backup on the same day writes over the first
        // file in the cache.
        val fileName = "backup_calctaxi_${LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)}.json"
        val outFile = File(context.cacheDir, fileName)
        // Indent of 2 makes the file readable by hand; writeText replaces any earlier content.
        outFile.writeText(root.toString(2), Charsets.UTF_8)
        outFile
    }

    /**
     * Восстанавливает данные из JSON-файла. Очищает базу и импортирует
     * всё из бэкапа в одной транзакции.
     */
    suspend fun restoreFromUri(uri: Uri) = withContext(Dispatchers.IO) {
        // openInputStream can return null for an unreachable URI, which becomes a BackupException;
        // the whole file is read into memory as one string.
        val jsonStr = context.contentResolver.openInputStream(uri)?.use { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).readText()
        } ?: throw BackupException("Не удалось прочитать файл")

        val root = try {
            JSONObject(jsonStr)
        } catch (e: Exception) {
            throw BackupException("Неверный формат файла резервной копии", e)
        }

        // Принимаем как текущий маркер ("calctaxi"), так и прежний
        // ("taxi_profit"); файл без известного маркера принимается,
        // если в нём есть "cars".
        val app = root.optString("app")
        // optString gives an empty string when "app" is absent, and that is not in the accepted
        // set.
        val isKnownApp = app in ACCEPTED_APP_MARKERS
        // A file with an unknown or missing marker passes only when it has "cars"; the next check
        // then demands both "cars" and "shifts" for every file, whatever its marker.
        if (!isKnownApp && !root.has("cars")) {
            throw BackupException("Неверный формат файла резервной копии")
        }
        if (!root.has("cars") || !root.has("shifts")) {
            throw BackupException("Неверный формат файла резервной копии")
        }

        // All records are mapped before the transaction, so one bad record (missing id, unknown
        // ownershipType) aborts the restore while the database is still intact.
        val cars = try { root.getJSONArray("cars").mapObjects(::carFromJson) }
        catch (e: Exception) { throw BackupException("Неверный формат файла резервной копии", e) }
        val shifts = try { root.getJSONArray("shifts").mapObjects(::shiftFromJson) }
        catch (e: Exception) { throw BackupException("Неверный формат файла резервной копии", e) }
        // "dailyRents" is optional: without it the list is empty, so existing rents are still
        // deleted and none come back.
        val rents = try { if (root.has("dailyRents")) root.getJSONArray("dailyRents").mapObjects(::rentFromJson) else emptyList() }
        catch (e: Exception) { throw BackupException("Неверный формат файла резервной копии", e) }

        database.withTransaction {
            // Сначала очищаем всё, потом перезаписываем — это безопасно, потому
            // что всё происходит в одной транзакции.
            dailyRentDao.deleteAll()
            // Rows that carry a carId are removed before the cars they refer to.
            shiftDao.deleteAll()
            carDao.deleteAll()

            // Inserts run in the opposite order, cars first, and keep the ids from the file, so
            // carId links in shifts and rents still match; empty lists skip the DAO call.
            if (cars.isNotEmpty()) carDao.insertAll(cars)
            if (shifts.isNotEmpty()) shiftDao.insertAll(shifts)
            if (rents.isNotEmpty()) dailyRentDao.insertAll(rents)
        }

        // Settings — после транзакции, чтобы если БД пала, настройки не сохранились половинчато
        if (root.has("settings")) {
            val settings = root.getJSONObject("settings")
            // A missing or non-numeric value gives NaN; zero or negative prices are ignored too,
            // so 0.0 keeps the current setting while 52.5 is saved.
            val fuel = settings.optDouble("defaultFuelPrice", Double.NaN)
            if (!fuel.isNaN() && fuel > 0) {
                userPreferences.setDefaultFuelPrice(fuel)
            }
        }
    }

    // ----------------------- Mapping helpers -----------------------

    private fun carToJson(car: CarEntity): JSONObject = JSONObject().apply {
        // Nullable fields with a null value are dropped from the object by put, and the readers
        // treat a missing key as null.
        put("id", car.id)
        put("brand", car.brand)
        put("model", car.model)
        put("year", car.year)
        put("plateNumber", car.plateNumber)
        put("vin", car.vin)
        put("photoUrl", car.photoUrl)
        put("imageResName", car.imageResName)
        put("ownershipType", car.ownershipType.name)
        put("fuelType", car.fuelType.name)
        put("isBiFuel", car.isBiFuel)
        put("defaultRentCost", car.defaultRentCost)
        put("defaultAmortizationPerKm", car.defaultAmortizationPerKm)
        put("defaultFuelConsumption", car.defaultFuelConsumption)
        put("currentOdometer", car.currentOdometer)
        put("isArchived", car.isArchived)
    }

    /**
     * id, brand, model and ownershipType are required and throw when absent; a missing or null
     * year becomes null because isNull is true for both; other numbers fall back to defaults, fuel
     * consumption to 10.0.
     */
    private fun carFromJson(o: JSONObject): CarEntity = CarEntity(
        id = o.getLong("id"),
        brand = o.getString("brand"),
        model = o.getString("model"),
        year = if (o.isNull("year")) null else o.getInt("year"),
        plateNumber = o.optNullableString("plateNumber"),
        vin = o.optNullableString("vin"),
        photoUrl = o.optNullableString("photoUrl"),
        imageResName = o.optNullableString("imageResName"),
        ownershipType = OwnershipType.valueOf(o.getString("ownershipType")),
        // Если fuelType нет или значение неизвестно, считаем по умолчанию бензин
        fuelType = runCatching { FuelType.valueOf(o.optString("fuelType", FuelType.PETROL.name)) }
            .getOrDefault(FuelType.PETROL),
        isBiFuel = o.optBoolean("isBiFuel", false),
        defaultRentCost = o.optDouble("defaultRentCost", 0.0),
        defaultAmortizationPerKm = o.optDouble("defaultAmortizationPerKm", 0.0),
        defaultFuelConsumption = o.optDouble("defaultFuelConsumption", 10.0),
        currentOdometer = o.optDouble("currentOdometer", 0.0),
        isArchived = o.optBoolean("isArchived", false)
    )

    /**
     * A shift still open has a null endTime, so the key is left out; shiftFromJson reads that back
     * as null.
     */
    private fun shiftToJson(shift: ShiftEntity): JSONObject = JSONObject().apply {
        put("id", shift.id)
        put("carId", shift.carId)
        put("startTime", shift.startTime)
        put("endTime", shift.endTime)
        put("startOdo", shift.startOdo)
        put("endOdo", shift.endOdo)
        put("startBalance", shift.startBalance)
        put("endBalance", shift.endBalance)
        put("ordersCount", shift.ordersCount)
        put("fuelConsumption", shift.fuelConsumption)
        put("fuelPrice", shift.fuelPrice)
        put("fuelExpense", shift.fuelExpense)
        put("rentExpenseForShift", shift.rentExpenseForShift)
        put("amortizationExpense", shift.amortizationExpense)
        put("netProfit", shift.netProfit)
        put("notes", shift.notes)
    }

    /**
     * id, carId, startTime, startOdo and startBalance must be present; every computed amount
     * defaults to 0.0 and ordersCount to 0.
     */
    private fun shiftFromJson(o: JSONObject): ShiftEntity = ShiftEntity(
        id = o.getLong("id"),
        carId = o.getLong("carId"),
        startTime = o.getLong("startTime"),
        endTime = if (o.isNull("endTime")) null else o.getLong("endTime"),
        startOdo = o.getDouble("startOdo"),
        endOdo = o.optDouble("endOdo", 0.0),
        startBalance = o.getDouble("startBalance"),
        endBalance = o.optDouble("endBalance", 0.0),
        ordersCount = o.optInt("ordersCount", 0),
        fuelConsumption = o.optDouble("fuelConsumption", 0.0),
        fuelPrice = o.optDouble("fuelPrice", 0.0),
        fuelExpense = o.optDouble("fuelExpense", 0.0),
        rentExpenseForShift = o.optDouble("rentExpenseForShift", 0.0),
        amortizationExpense = o.optDouble("amortizationExpense", 0.0),
        netProfit = o.optDouble("netProfit", 0.0),
        notes = o.optNullableString("notes")
    )

    /**
     * dateKey is stored as its string form, unchanged.
     */
    private fun rentToJson(rent: DailyRentEntity): JSONObject = JSONObject().apply {
        put("id", rent.id)
        put("carId", rent.carId)
        put("dateKey", rent.dateKey)
        put("rentAmount", rent.rentAmount)
        put("isPaid", rent.isPaid)
    }

    /**
     * dateKey and rentAmount are required; isPaid defaults to false for files that lack it.
     */
    private fun rentFromJson(o: JSONObject): DailyRentEntity = DailyRentEntity(
        id = o.getLong("id"),
        carId = o.getLong("carId"),
        dateKey = o.getString("dateKey"),
        rentAmount = o.getDouble("rentAmount"),
        isPaid = o.optBoolean("isPaid", false)
    )

    /**
     * Keeps list order, so records appear in the file in the order the DAO returned them.
     */
    private fun <T> List<T>.toJsonArray(mapper: (T) -> JSONObject): JSONArray {
        val arr = JSONArray()
        forEach { arr.put(mapper(it)) }
        return arr
    }

    /**
     * getJSONObject throws when an element is not an object, and the callers turn that into a
     * BackupException.
     */
    private fun <T> JSONArray.mapObjects(mapper: (JSONObject) -> T): List<T> = buildList {
        for (i in 0 until length()) {
            add(mapper(getJSONObject(i)))
        }
    }

    /**
     * Missing keys, JSON null, blank strings and the literal text "null" all become null, so a
     * plate of "  " is restored as null.
     */
    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        val s = optString(key)
        return if (s.isNullOrBlank() || s == "null") null else s
    }

    /**
     * BACKUP_VERSION is written into each file, but restoreFromUri reads no version field.
     */
    companion object {
        const val APP_MARKER = "calctaxi"
        const val BACKUP_VERSION = 1

        // Список "допустимых" значений поля `app` в бэкапе.
        // Маркер "taxi_profit" тоже принимается.
        val ACCEPTED_APP_MARKERS = setOf(APP_MARKER, "taxi_profit")
    }
}
