/*
 * Declares the Room database for cars, shifts and daily rents at schema version 5, stores enum
 * fields through Converters, and exposes one DAO per table; create() builds the instance backed by
 * the file named NAME.
 */
package ru.galritro.calctaxi.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ru.galritro.calctaxi.data.local.dao.CarDao
import ru.galritro.calctaxi.data.local.dao.DailyRentDao
import ru.galritro.calctaxi.data.local.dao.ShiftDao
import ru.galritro.calctaxi.data.local.entity.CarEntity
import ru.galritro.calctaxi.data.local.entity.DailyRentEntity
import ru.galritro.calctaxi.data.local.entity.ShiftEntity

@Database(
    entities = [
        CarEntity::class,
        ShiftEntity::class,
        DailyRentEntity::class,
    ],
    version = 5,
    exportSchema = true,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun carDao(): CarDao
    abstract fun shiftDao(): ShiftDao
    abstract fun dailyRentDao(): DailyRentDao

    companion object {
        const val NAME = "taxi_profit.db"

        /**
         * No migrations are added here, so a version change that needs one drops and recreates
         * every table, and stored cars, shifts and rents are lost.
         */
        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, NAME)
                .fallbackToDestructiveMigration(dropAllTables = true)
                .build()
    }
}
