/*
 * Room type converters that store a List<Long> column as JSON text through Gson and parse it back.
 */
package de.brarifen.android.blogposts.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    @TypeConverter
    fun fromString(value: String?): List<Long>? {
        val listType = object : TypeToken<List<Long>>() {}.type
        // A null or empty string gives a null list.
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun listToString(list: List<Long>?): String {
        return Gson().toJson(list)
    }
}
