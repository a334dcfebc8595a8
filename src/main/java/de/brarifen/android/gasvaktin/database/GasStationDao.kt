/*
 * Declares the Room operations on the GasStation table. The single insert fails on a conflicting
 * row, while the bulk insert overwrites it. Reads come back as plain lists or as LiveData that is
 * refreshed when the table changes.
 */
package de.brarifen.android.gasvaktin.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import de.brarifen.android.gasvaktin.model.GasStation

@Dao
interface GasStationDao {

  @Insert(onConflict = OnConflictStrategy.ABORT)
  suspend fun insert(gasStation: GasStation?)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertAll(hotels: List<GasStation>)

  /**
   * SQLite table names ignore case, so gasStation and gasstation name the same table.
   */
  @Query("SELECT * FROM gasStation")
  fun getAll(): List<GasStation>

  @Query("SELECT * FROM gasstation")
  fun getAllLiveData(): LiveData<List<GasStation?>?>

  @Query("SELECT * FROM gasstation WHERE id IN (:ids)")
  fun getLiveData(ids: LongArray?): List<GasStation>

  @Query("SELECT * FROM gasstation WHERE id = :id")
  fun getLiveData(id: Long): LiveData<GasStation?>

  @Query("SELECT COUNT(*) FROM gasstation")
  fun count(): LiveData<Int?>?
}
