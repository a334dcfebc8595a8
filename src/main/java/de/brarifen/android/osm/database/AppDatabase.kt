/*
 * Room database holding only OsmPlace rows, with Converters storing map-valued columns as JSON
 * text; the schema is version 1 and is not exported.
 */
package de.brarifen.android.osm.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.brarifen.android.osm.model.OsmPlace

@Database(entities = [OsmPlace::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun osmPlaceDao(): OsmPlaceDao
}
