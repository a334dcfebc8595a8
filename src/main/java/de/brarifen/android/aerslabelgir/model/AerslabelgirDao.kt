/*
 * Room data access for the Aerslabelgir table. The plain methods block and return a snapshot list.
 * The LiveData methods deliver the result again whenever the table changes. Both inserts replace
 * any row with the same id rather than failing.
 */
package de.brarifen.android.aerslabelgir.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AerslabelgirDao {
    @Query("SELECT * FROM Aerslabelgir")
    fun getAll(): List<Aerslabelgir>

    @Query("SELECT * FROM Aerslabelgir")
    fun getAllLiveData(): LiveData<List<Aerslabelgir>>

    /**
     * Ids with no matching row are simply absent from the result, and repeated ids do not repeat
     * rows.
     */
    @Query("SELECT * FROM Aerslabelgir WHERE aerslabelgirId IN (:ids)")
    fun loadAllByIds(ids: LongArray): List<Aerslabelgir>

    @Query("SELECT * FROM Aerslabelgir WHERE aerslabelgirId IN (:ids)")
    fun loadAllByIdsLiveData(ids: LongArray): LiveData<List<Aerslabelgir>>

    @Query("SELECT COUNT(*) FROM Aerslabelgir")
    fun count(): LiveData<Int>

    /**
     * The whole list is written in one call, and any existing row is overwritten on an id
     * conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<Aerslabelgir>)

    /**
     * As a suspend function, this must be called from a coroutine.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(aerslabelgir: Aerslabelgir);
}
