/*
 * Room type converters that turn a list of strings into Gson JSON text and back.
 */
package de.brarifen.android.base.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a payload's list of SKUs as JSON text.
 */
class Converters {
    @TypeConverter
    fun fromList(list: List<String>?): String? = list?.let { Gson().toJson(it) }

    /**
     * The TypeToken keeps the List<String> element type, which a plain class literal would lose.
     * null maps to null both ways, while an empty list becomes "[]".
     */
    @TypeConverter
    fun toList(json: String?): List<String>? =
        json?.let { Gson().fromJson(it, object : TypeToken<List<String>>() {}.type) }
}
