/*
 * Declares the queries Room implements for the Fence table. It offers the full table both as a
 * one-shot list and as a Flow that re-emits after writes, a lookup and a deletion by id, and a
 * wipe of every row.
 */
package de.brarifen.android.geofencing.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.brarifen.android.geofencing.model.Fence
import kotlinx.coroutines.flow.Flow

/**
 * The stored fences, by their request id.
 */
@Dao
interface FenceDao {
    @Query("SELECT * FROM Fence")
    fun getAllFencesFlow(): Flow<List<Fence>>

    @Query("SELECT * FROM Fence")
    suspend fun getAllFences(): MutableList<Fence>

    @Query("SELECT * FROM Fence WHERE id = :id")
    suspend fun getFenceById(id: String): Fence?

    /** A fence with the same id is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fence: Fence)

    @Query("DELETE FROM Fence WHERE id = :id")
    suspend fun deleteFenceByID(id: String)

    @Query("DELETE FROM Fence")
    suspend fun deleteAll()
}
