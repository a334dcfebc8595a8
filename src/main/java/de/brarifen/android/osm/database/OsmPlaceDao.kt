package de.brarifen.android.osm.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.brarifen.android.osm.model.OsmPlace

@Dao
interface OsmPlaceDao {

    /**
     * Returns every stored place regardless of category.
     */
    @Query("SELECT * FROM osmplace")
    fun getAllLiveData(): LiveData<List<OsmPlace>>

    @Query("SELECT * FROM osmplace")
    fun getAll(): List<OsmPlace>

    @Query("SELECT * FROM osmplace WHERE id IN (:ids)")
    fun loadAllByIdsLiveData(ids: LongArray): LiveData<List<OsmPlace>>

    @Query("SELECT * FROM osmplace WHERE id IN (:ids)")
    fun loadAllByIds(ids: LongArray): List<OsmPlace>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(places: List<OsmPlace>)

    /**
     * Category is matched against osmType, so a place is counted only under the category that
     * last stored it. insertAll replaces conflicting rows, which moves the place to that category.
     */
    @Query("SELECT * FROM osmplace WHERE osmType IS :type")
    fun getAllLiveData(type: String): LiveData<List<OsmPlace>>

    @Query("SELECT COUNT(id) FROM osmplace WHERE osmType IS :type")
    fun count(type: String): LiveData<Int?>

    @Query("SELECT COUNT(id) FROM osmplace WHERE osmType IS :type")
    fun countNow(type: String): Int

}
