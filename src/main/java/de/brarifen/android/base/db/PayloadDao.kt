/*
 * Room access to the notification archive table: a blocking insert and a Flow of all rows that
 * updates itself.
 */
package de.brarifen.android.base.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import de.brarifen.android.base.model.Payload
import kotlinx.coroutines.flow.Flow

/**
 * The notification archive: every payload that was shown as a notification.
 */
@Dao
interface PayloadDao {
    /**
     * No conflict strategy is given, so inserting a row with an existing id aborts.
     */
    @Insert
    fun insert(payload: Payload)

    /** Newest first. */
    @Query("SELECT * FROM Payload ORDER BY id DESC")
    fun getAllFlow(): Flow<List<Payload>>
}
