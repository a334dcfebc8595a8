/*
 * Room type converters that store a List<Long> column as Gson JSON text; for example [1, 2] is
 * stored as "[1,2]" and read back the same way.
 */
package de.brarifen.android.tours.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    @TypeConverter
    fun fromString(stringListString: String?): List<Long>? {

        return Gson().fromJson(stringListString, object : TypeToken<List<Long>?>() {}.type)
    }

    @TypeConverter
    fun listToString(stringList: List<Long>?): String {
        return Gson().toJson(stringList)
    }
}
