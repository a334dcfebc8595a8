/*
 * A version-1 Room database whose only entity is GasStation, reached through gasStationDao.
 */
package de.brarifen.android.gasvaktin.database

import androidx.room.Database
import androidx.room.RoomDatabase

import de.brarifen.android.gasvaktin.model.GasStation

@Database(entities = [GasStation::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun gasStationDao(): GasStationDao
}
