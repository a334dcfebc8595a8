/*
 * Declares the Room queries on LundiQnA: insert a row, read all rows, read one row by id, or read
 * the row with the highest id, all as suspend functions.
 */
package de.brarifen.android.lundi.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LundiQnADao {
    @Insert
    suspend fun insert(qna: LundiQnA)

    @Query("SELECT * FROM LundiQnA")
    suspend fun getAllQnAs(): List<LundiQnA>

    @Query("SELECT * FROM LundiQnA WHERE id = :id")
    suspend fun getSingleQnA(id: Int): LundiQnA

    @Query("SELECT * FROM LundiQnA ORDER BY id DESC LIMIT 1")
    suspend fun getLastQnA(): LundiQnA

}
