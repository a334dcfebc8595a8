/*
 * Room entity for one saved question and its answer; an id of 0 lets the database assign the next
 * id on insert.
 */
package de.brarifen.android.lundi.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LundiQnA(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "question") var question: String,
    @ColumnInfo(name = "answer") var answer: String
)
