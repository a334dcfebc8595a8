/*
 * Room queries over the BookingHotel table, offered both as blocking lists and as LiveData that
 * emits again when the table changes.
 */
package de.brarifen.android.hotels_booking.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.brarifen.android.hotels_booking.model.BookingHotel;

import java.util.List;

@Dao
public interface BookingHotelDao {
    @Query("SELECT * FROM BookingHotel")
    List<BookingHotel> getAll();

    /**
     * Each id in the array is bound into the IN list; ids with no stored row are simply absent
     * from the result.
     */
    @Query("SELECT * FROM BookingHotel WHERE hotel_id IN (:hotelsIds)")
    List<BookingHotel> loadAllByIds(long[] hotelsIds);

    @Query("SELECT * FROM BookingHotel")
    LiveData<List<BookingHotel>> getAllLiveData();

    @Query("SELECT * FROM BookingHotel WHERE hotel_id IN (:hotelsIds)")
    LiveData<List<BookingHotel>> loadAllByIdsLiveData(long[] hotelsIds);

    @Query("SELECT COUNT(*) FROM BookingHotel")
    LiveData<Integer> count();

    /**
     * With REPLACE, a hotel whose hotel_id is already stored overwrites that row instead of
     * failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<BookingHotel> bookingHotels);

}
