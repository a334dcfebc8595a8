/*
 * Room type converters that store maps, lists of maps and hotel photo lists as JSON text through
 * Gson; each pair of methods reads back what its partner writes.
 */
package de.brarifen.android.hotels_booking.database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.brarifen.android.hotels_booking.model.HotelPhoto;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class Converters {
    @TypeConverter
    public static Map<String, Double> fromString(String value) {
        // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to build
        // a Map of Double values, since Map<String, Double>.class cannot be written.
        Type mapType = new TypeToken<Map<String, Double>>() {}.getType();
        // A null column value gives null back, because Gson returns null for null input.
        return new Gson().fromJson(value, mapType);
    }

    @TypeConverter
    public static String mapToString(Map<String, Double> map) {
        return new Gson().toJson(map);
    }

    @TypeConverter
    public static List<Map<String, String>> listFromString(String value) {
        Type listType = new TypeToken<List<Map<String, String>>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    /**
     * This overloads mapToString by parameter type; Room chooses a converter by the declared type
     * of the field or column.
     */
    @TypeConverter
    public static String mapToString(List<Map<String, String>> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String fromHotelPhotos(List<HotelPhoto> hotelPhotos) {
        return new Gson().toJson(hotelPhotos);
    }

    @TypeConverter
    public static List<HotelPhoto> toHotelPhotos(String hotelPhotosString) {
        return new Gson().fromJson(hotelPhotosString, new TypeToken<List<HotelPhoto>>() {}.getType());
    }
}
