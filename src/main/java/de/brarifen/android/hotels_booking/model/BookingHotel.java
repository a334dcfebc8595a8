/*
 * Room entity for one hotel, keyed by hotel_id, that presents its nested BookingHotelData through
 * the app's IPlace interface. Name, title, snippet and slug all return the hotel name, and
 * position and distance come from the stored coordinates. Image lookups read the photo list. Most
 * getters read hotel_data without a null check, so they need it set; only the two image methods
 * tolerate a missing hotel_data.
 */
package de.brarifen.android.hotels_booking.model;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.android.gms.maps.model.LatLng;

import de.brarifen.android.base.model.IPlace;

import java.util.LinkedList;
import java.util.List;

@Entity(primaryKeys = {"hotel_id"})
public class BookingHotel implements IPlace {
    @NonNull
    public long hotel_id;


    public BookingHotelData hotel_data;

    @Override
    public String getIcon_name() {
        return null;
    }

    @Override
    public long getId() {
        return hotel_id;
    }

    @Override
    public String getName() {
        return hotel_data.name;
    }

    @Override
    public String getDescription(String currentLanguage) {
        // Appends an ad attribution line in German for "de" and in English for every other code; a
        // null language throws in the switch.
        String description = hotel_data.hotel_description;
        switch (currentLanguage) {
            case "de":
                description = description.concat("<br><br><small>Anzeige. Quelle: Booking.com</small>");
                break;
            default:
                description = description.concat("<br><br><small>Ad. Source: Booking.com</small>");
                break;
        }
        return description;
    }

    @Override
    public String getDescription() {
        return hotel_data.hotel_description;
    }

    @Override
    public String getSlug() {
        return hotel_data.name;
    }

    @Override
    public String getUrl() {
        return hotel_data.url + "?aid=YOUR_AFFILIATE_ID";
    }

    @Override
    public String getImageUrl(String... areaLevel) {

        // Returns the url of the first photo flagged main_photo, falling back to the first photo
        // in the list. An empty list or missing data gives an empty string. Example: [A(false),
        // B(true)] gives B's url, and [A(null), B(false)] gives A's.
        if (hotel_data != null && hotel_data.hotel_photos != null) {
            if (this.hotel_data.hotel_photos.isEmpty()) {
                android.util.Log.e("MonaLisaApp", "No photos");
                return "";
            }
            for (HotelPhoto photo : hotel_data.hotel_photos) {
                // main_photo is a Boolean, so it is null-checked before it is unboxed in the
                // condition.
                if (photo != null && photo.main_photo != null && photo.main_photo) {
                    return photo.url_original;
                }
            }
            return hotel_data.hotel_photos.get(0).url_original;
        } else {
            android.util.Log.e("MonaLisaApp", "No hotel data or photos (null)");
        }
        return "";
    }

    @Override
    public List<String> getImageUrls(String... areaLevel) {
        List<String> photos = new LinkedList<>();
        // Like getImageUrl, missing hotel_data or hotel_photos yields an empty result.
        if (hotel_data == null || hotel_data.hotel_photos == null) {
            return photos;
        }
        for (HotelPhoto photo : hotel_data.hotel_photos) {
            // Elements are not null-checked here, unlike in getImageUrl, so a null photo in the
            // list throws.
            photos.add(photo.url_original);
        }
        return photos;
    }

    @Override
    public float getDistanceTo(LatLng latLng) {
        // distanceBetween writes the distance in meters into results[0], so a one-element array is
        // enough.
        float[] results = new float[1];
        Location.distanceBetween(getPosition().latitude, getPosition().longitude, latLng.latitude, latLng.longitude, results);
        return results[0];
    }

    @Override
    public LatLng getPosition() {
        // The Double coordinates are unboxed here, so a null latitude or longitude throws.
        return new LatLng(hotel_data.location.latitude, hotel_data.location.longitude);
    }

    @Override
    public String getTitle() {
        return hotel_data.name;
    }

    @Override
    public String getSnippet() {
        return hotel_data.name;
    }

    @Override
    public Float getZIndex() {
        return 0.0f;
    }

    @Override
    public boolean hasAudio() {
        return false;
    }

    @Override
    public int getType() {
        return 4;
    }
}
