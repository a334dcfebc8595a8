/*
 * Room database with the single BookingHotel table at schema version 1, using Converters for the
 * columns whose types need mapping.
 */
package de.brarifen.android.hotels_booking.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import de.brarifen.android.hotels_booking.model.BookingHotel;

@Database(entities = {BookingHotel.class}, version = 1)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {

    public abstract BookingHotelDao bookingHotelDao();
}
