/*
 * Lazily builds one Room NotificationDatabase, stored in database.db, and hands that same instance
 * to every caller.
 */
package de.brarifen.android.base.db

import android.content.Context
import androidx.room.Room

/**
 * The one notification archive database of the app.
 */
object DatabaseClient {
    @Volatile
    private var database: NotificationDatabase? = null

    /**
     * Double-checked: the volatile read skips locking once the database is set, and the second
     * check inside synchronized stops two threads from both building one. applicationContext
     * avoids holding an Activity.
     */
    fun getDatabase(context: Context): NotificationDatabase = database ?: synchronized(this) {
        database ?: Room.databaseBuilder(context.applicationContext, NotificationDatabase::class.java, "database.db")
            .build().also { database = it }
    }
}
