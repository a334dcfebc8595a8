/*
 * Holds a list of BookingHotel entries under the field name result.
 */
package de.brarifen.android.hotels_booking.model;

import java.util.List;

public class BookingResult {
    public List<BookingHotel> result;
}
