/*
 * Holds one wall post as public fields with a private no-argument constructor, the shape the
 * Firebase Realtime Database mapper reads and writes. The position is kept as separate lat and lon
 * doubles, and excluded accessors convert it to and from a map LatLng. fromDataSnapshot rebuilds
 * an entry child by child and returns null instead of throwing.
 */
package de.brarifen.android.wall.model;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;

import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WallEntry implements Serializable {
    public String id;
    // Creation time in epoch milliseconds; WallUtil compares it with the current clock to decide
    // expiry.
    public long date;
    public double lat;
    public double lon;

    public String username;
    public String userID;
    public String message;
    public String imageUrl;

    @SuppressWarnings("unused")
    private WallEntry() {
    }

    public WallEntry(String id, long date, double lat, double lon, String username, String userID, String message, String imageUrl) {
        this.id = id;
        this.date = date;
        this.lat = lat;
        this.lon = lon;

        this.username = username;
        this.userID = userID;
        this.message = message;
        this.imageUrl = imageUrl;
    }

    // Excluded so the mapper does not store a separate position key next to lat and lon.
    @Exclude
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    @Exclude
    public void setPosition(LatLng position) {
        this.lat = position.latitude;
        this.lon = position.longitude;
    }

    @Exclude
    public static WallEntry fromDataSnapshot(DataSnapshot dataSnapshot) {
        WallEntry returnWallEntry = new WallEntry();

        try {
            returnWallEntry.id = dataSnapshot.child("id").getValue(String.class);
            // A missing date, lat or lon child yields null, and unboxing that into the primitive
            // field throws, so the error is logged and null is returned; missing string children
            // just stay null.
            returnWallEntry.date = dataSnapshot.child("date").getValue(Long.class);
            returnWallEntry.lat = dataSnapshot.child("lat").getValue(Double.class);
            returnWallEntry.lon = dataSnapshot.child("lon").getValue(Double.class);
            returnWallEntry.username = dataSnapshot.child("username").getValue(String.class);
            returnWallEntry.userID = dataSnapshot.child("userID").getValue(String.class);
            returnWallEntry.message = dataSnapshot.child("message").getValue(String.class);
            returnWallEntry.imageUrl = dataSnapshot.child("imageUrl").getValue(String.class);
            return returnWallEntry;
        } catch (Exception e) {
            Log.e("MonaLisaApp", "WallEntry::fromDataSnapshot: Error", e);
            return null;
        }
    }
}
