/*
 * Room database at schema version 1 holding the Payload table, using Converters for its list
 * column and exposing PayloadDao.
 */
package de.brarifen.android.base.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.brarifen.android.base.model.Payload

@Database(entities = [Payload::class], version = 1)
@TypeConverters(Converters::class)
abstract class NotificationDatabase : RoomDatabase() {
    abstract fun payloadDao(): PayloadDao
}
