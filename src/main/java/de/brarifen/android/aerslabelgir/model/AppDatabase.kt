/*
 * Room database with only the Aerslabelgir table at schema version 1, exposing its DAO.
 */
package de.brarifen.android.aerslabelgir.model

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Aerslabelgir::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun aerslabelgirDao(): AerslabelgirDao
}
