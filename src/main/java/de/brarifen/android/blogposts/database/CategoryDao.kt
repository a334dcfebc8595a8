/*
 * Room data access for the categories table. It inserts a batch and skips any row that conflicts
 * with a stored one. Its queries return all rows, rows matching given ids, or the row count, each
 * as observable LiveData.
 */
package de.brarifen.android.blogposts.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.brarifen.android.blogposts.model.Category

@Dao
interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(users: List<Category>)

    @Query("SELECT * FROM categories")
    fun getAllLiveData(): LiveData<List<Category>>

    @Query("SELECT * FROM categories WHERE id IN (:usrIds)")
    fun getAllByIdsLiveData(usrIds: LongArray): LiveData<List<Category>>

    @Query("SELECT count(*) FROM categories")
    fun count(): LiveData<Int>
}
