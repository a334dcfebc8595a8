/*
 * Declares the Room database, schema version 1, with LundiQnA as its only table and its DAO.
 */
package de.brarifen.android.lundi.model

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [LundiQnA::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun lundiQnADao(): LundiQnADao
}
