/*
 * One hotel photo: its original url and a nullable main_photo flag that BookingHotel uses to
 * choose the lead image.
 */
package de.brarifen.android.hotels_booking.model;

import java.io.Serializable;

public class HotelPhoto implements Serializable {
    public String url_original;
    public Boolean main_photo;

    public HotelPhoto(String url_original, Boolean main_photo) {
        this.url_original = url_original;
        this.main_photo = main_photo;
    }
}
