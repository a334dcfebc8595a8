/*
 * Holds one geosearch result, with coordinates, page id, title and distance, read through getters.
 */
package de.brarifen.android.wikipedia.model;

import com.google.android.gms.maps.model.LatLng;

public class Item {

    Float lat;
    Float lon;
    String pageid;
    String title;
    Float dist;

    /**
     * Unboxes both floats, so a missing lat or lon throws.
     */
    public LatLng getLocation() {
        return new LatLng(lat, lon);
    }

    public Float getDist() {
        return dist;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLon() {
        return lon;
    }

    public String getPageid() {
        return pageid;
    }

    public String getTitle() {
        return title;
    }
}
