/*
 * Room data access for Place rows, offering the same reads as LiveData, Flow, suspend and blocking
 * calls, plus inserts, updates and deletes. LiveData and Flow queries re-emit whenever the place
 * table changes. The blocking methods must run off the main thread, because the database builder
 * does not allow main-thread queries.
 */
package de.brarifen.android.tours.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import de.brarifen.android.tours.model.Place
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaceDao {
    @Query("SELECT * FROM place")
    fun getAllLiveData(): LiveData<List<Place>>
    @Query("SELECT * FROM place")
    fun getAllPlaces(): LiveData<List<Place>>

    @Query("SELECT * FROM place")
    @Transaction
    fun getAllFlow(): Flow<List<Place>>

    @Query("SELECT * FROM place")
    suspend fun getAllSusp(): List<Place>

    @Query("SELECT * FROM place")
    @Transaction
    fun getAll(): List<Place>

    /**
     * IN (:ids) expands to one bind parameter for each array element.
     */
    @Query("SELECT * FROM place WHERE id IN (:ids)")
    fun getAllByIdsLiveData(ids: LongArray?): LiveData<List<Place>>

    @Query("SELECT * FROM place WHERE id IN (:ids)")
    fun getAllPlacesByIds(ids: LongArray?): LiveData<List<Place>>

    @Query("SELECT * FROM place WHERE id IN (:ids)")
    @Transaction
    fun getAllByIds(ids: LongArray?): List<Place>

    @Query("SELECT COUNT(*) FROM place")
    fun count(): LiveData<Int?>

    /**
     * REPLACE overwrites a row that has the same primary key. insertAll uses the default abort
     * strategy, so a duplicate key there throws.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(place: Place)

    @Insert
    fun insertAll(places: List<Place>)

    @Update
    suspend fun update(place: Place)

    @Delete
    suspend fun delete(place: Place)

    @Query("DELETE FROM place WHERE id = :id")
    suspend fun deleteByID(id: String)

    @Query("DELETE FROM place")
    suspend fun deleteAll()

    @Query("SELECT * FROM place WHERE id = :id")
    suspend fun getById(id: String): Place?
}
