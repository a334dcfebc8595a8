/*
 * Serializable holder for one hotel's details: coordinates, photo list, page url, name, review
 * score and description. All of them are set through the constructor.
 */
package de.brarifen.android.hotels_booking.model;

import java.io.Serializable;
import java.util.List;

public class BookingHotelData implements Serializable {
    public LocationObject location;
    public List<HotelPhoto> hotel_photos;
    public String url;
    public String name;
    public float review_score;
    public String hotel_description;

    public BookingHotelData(LocationObject location, List<HotelPhoto> hotel_photos, String url, String name, float review_score, String hotel_description) {
        this.location = location;
        this.hotel_photos = hotel_photos;
        this.url = url;
        this.name = name;
        this.review_score = review_score;
        this.hotel_description = hotel_description;
    }

}
