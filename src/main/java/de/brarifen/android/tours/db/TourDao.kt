/*
 * Room data access for Tour rows, following the same pattern as PlaceDao: observable reads through
 * LiveData and Flow, one-shot suspend and blocking reads, and writes. Blocking methods such as
 * getAll and insertAll must not be called on the main thread.
 */
package de.brarifen.android.tours.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.brarifen.android.tours.model.Tour
import kotlinx.coroutines.flow.Flow

@Dao
interface TourDao {
        @Query("SELECT * FROM tour")
        fun getAllLiveData(): LiveData<List<Tour>>
        @Query("SELECT * FROM tour")
        fun getAllTours(): LiveData<List<Tour>>

        /**
         * Emits null while no tour has this id, and emits again whenever the tour table changes.
         */
        @Query("SELECT * FROM tour WHERE id = :id")
        fun getTourByID(id: Long): LiveData<Tour?>

        @Query("SELECT * FROM tour")
        suspend fun getAllSusp(): List<Tour>

        @Query("SELECT * FROM tour")
        fun getAllFlow(): Flow<List<Tour>>

        @Query("SELECT * FROM tour")
        fun getAll(): List<Tour>

        @Query("SELECT * FROM tour WHERE id IN (:ids)")
        fun getAllByIdsLiveData(ids: LongArray?): LiveData<List<Tour>>

        @Query("SELECT * FROM tour WHERE id IN (:ids)")
        fun getAllByIds(ids: LongArray?): List<Tour>

        /**
         * The count is observable and updates after inserts and deletes.
         */
        @Query("SELECT COUNT(*) FROM tour")
        fun count(): LiveData<Int?>

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        suspend fun insert(tour: Tour)

        @Insert
        fun insertAll(tours: List<Tour>)

        @Update
        suspend fun update(tour: Tour)

        @Delete
        suspend fun delete(tour: Tour)

        @Query("DELETE FROM tour WHERE id = :id")
        suspend fun deleteByID(id: String)

        @Query("DELETE FROM tour")
        suspend fun deleteAll()

        /**
         * Returns null when no row matches; in that case deleteByID above deletes nothing.
         */
        @Query("SELECT * FROM tour WHERE id = :id")
        suspend fun getById(id: String): Tour?
}
