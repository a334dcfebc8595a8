/*
 * Latitude and longitude as boxed Doubles, either of which may be null.
 */
package de.brarifen.android.hotels_booking.model;

import java.io.Serializable;

public class LocationObject implements Serializable {
    public Double latitude;
    public Double longitude;

}
