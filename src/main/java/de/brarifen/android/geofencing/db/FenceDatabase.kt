/*
 * Builds the Room database that holds the Fence table, as one instance for the whole app.
 */
package de.brarifen.android.geofencing.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import de.brarifen.android.geofencing.model.Fence

@Database(entities = [Fence::class], version = 1)
abstract class FenceDatabase : RoomDatabase() {
    abstract fun fenceDao(): FenceDao

    companion object {
        /**
         * Volatile so that a thread seeing a non-null value sees the fully built database. The
         * second null check inside synchronized stops two racing threads from building it twice.
         */
        @Volatile
        private var database: FenceDatabase? = null

        /** The one fence database of the app, shared by every RoomGeofenceManager. */
        fun getDatabase(context: Context): FenceDatabase = database ?: synchronized(this) {
            database ?: Room.databaseBuilder(context.applicationContext, FenceDatabase::class.java, "fences.db")
                .build().also { database = it }
        }
    }
}
