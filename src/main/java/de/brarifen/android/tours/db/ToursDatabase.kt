/*
 * Room database that holds tours and places, with Converters for the list columns, shared across
 * the process as a single instance returned by getDatabase.
 */
package de.brarifen.android.tours.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.brarifen.android.tours.model.Place
import de.brarifen.android.tours.model.Tour

/**
 * Changing an entity needs a version bump and a migration; none is registered, so Room throws when
 * it opens an older schema.
 */
@Database(entities = [Tour::class, Place::class], version = 8)
@TypeConverters(Converters::class)
abstract class ToursDatabase : RoomDatabase() {
    abstract fun tourDao(): TourDao
    abstract fun placeDao(): PlaceDao

    companion object {
        val DB_NAME = "tours_database"

        @Volatile
        private var INSTANCE: ToursDatabase? = null
        fun getDatabase(
            context: Context
        ): ToursDatabase {

            // Returns the cached instance, or builds one while holding the companion's lock, using
            // the application context so that no Activity is kept alive.
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext, ToursDatabase::class.java,
                    DB_NAME
                ).build()
                INSTANCE = instance
                instance

            }
        }
    }
}
