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
    @Query("SELECT * FROM places")
    fun getAllLiveData(): LiveData<List<OsmPlace>?>?

    @Query("SELECT * FROM places")
    fun getAll(): List<OsmPlace?>?

    @Query("SELECT * FROM places WHERE osmId IN (:osmId)")
    fun loadAllByIdsLiveData(osmId: LongArray?): LiveData<List<OsmPlace?>?>?

    @Query("SELECT * FROM places WHERE osmId IN (:osmId)")
    fun loadAllByIds(osmId: LongArray?): List<OsmPlace?>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(osmPlaces: List<OsmPlace?>?)

    /**
     * Category is matched against lastSeenBy, so a place is counted only under the category that
     * last stored it. insertAll replaces conflicting rows, which moves the place to that category.
     */
    @Query("SELECT * FROM places WHERE lastSeenBy = :category")
    fun getAllLiveData(category: String?): LiveData<List<OsmPlace?>?>?

    @Query("SELECT count(osmId) FROM places WHERE lastSeenBy = :category")
    fun count(category: String?): LiveData<Int?>?

    @Query("SELECT count(osmId) FROM places WHERE lastSeenBy = :category")
    fun countNow(category: String?): Int

}
