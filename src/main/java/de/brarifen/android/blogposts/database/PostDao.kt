/*
 * Room data access for the posts table. It inserts a batch and skips conflicting rows. All queries
 * return LiveData: every post, posts by id, the row count, or only posts marked as having a
 * position.
 */
package de.brarifen.android.blogposts.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.brarifen.android.blogposts.model.Post

@Dao
interface PostDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(users: List<Post>)

    @Query("SELECT * FROM posts")
    fun getAllLiveData(): LiveData<List<Post>>

    @Query("SELECT * FROM posts WHERE id IN (:usrIds)")
    fun getAllByIdsLiveData(usrIds: LongArray): LiveData<List<Post>>

    @Query("SELECT count(*) FROM posts")
    fun count(): LiveData<Int>

    /**
     * The has_position flag is compared to 1, so only rows stored with that value are returned.
     */
    @Query("SELECT * FROM posts WHERE has_position = 1")
    fun getAllWithPositionLiveData(): LiveData<List<Post>>
}
