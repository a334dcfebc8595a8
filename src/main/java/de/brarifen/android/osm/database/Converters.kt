/*
 * Room converters that store a String map as a Gson JSON string; a null map becomes "null" and
 * reads back as null.
 */
package de.brarifen.android.osm.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {

    @TypeConverter
    fun fromString(value: String): Map<String, String>? {
        val type = object : TypeToken<Map<String, String>>() {}.type
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    fun mapToString(map: Map<String, String>?): String {
        return Gson().toJson(map)
    }
}
