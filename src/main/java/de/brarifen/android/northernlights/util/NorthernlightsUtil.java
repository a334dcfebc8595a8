/*
 * Converts stored sighting records and raw location values into app model objects, and maps
 * numeric levels to localized labels. The snapshot method reads each sighting field by child key,
 * rebuilds the nested location and hands everything to the NorthernlightSighting constructor.
 * craftLocation builds the same kind of Location from values already in hand. getLevelText needs a
 * Context only to resolve string resources.
 */
package de.brarifen.android.northernlights.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import de.brarifen.android.northernlights.R;
import de.brarifen.android.northernlights.model.NorthernlightSighting;

import java.util.Date;

public class NorthernlightsUtil {

  /**
   * Absent children come back as null for the string and date fields, and those nulls are passed
   * on unchanged.
   */
  public NorthernlightSighting extractNorthernlightSightingFromDataSnapshot(DataSnapshot snapshot) {
    String id = snapshot.child("id").getValue(String.class);
    String user = snapshot.child("user").getValue(String.class);
    String description = snapshot.child("description").getValue(String.class);
    String title = snapshot.child("title").getValue(String.class);
    Date date = snapshot.child("date").getValue(Date.class);
    int votes = 0;
    // Unboxing a missing votes value into the int throws a NullPointerException; catching it
    // leaves votes at 0 and only logs.
    try {
      votes = snapshot.child("votes").getValue(Integer.class);
    } catch (NullPointerException e) {
      Log.e("MonaLisaApp", "Sighting did not have votes.");
    }

    // Every location child must be present: each value is unboxed for its setter, and a missing
    // one throws outside any catch.
    Location location = new Location(snapshot.child("location").child("provider").getValue(String.class));
    location.setAccuracy(snapshot.child("location").child("accuracy").getValue(Float.class));
    location.setAltitude(snapshot.child("location").child("altitude").getValue(Double.class));
    location.setBearing(snapshot.child("location").child("bearing").getValue(Float.class));
    location.setLatitude(snapshot.child("location").child("latitude").getValue(Double.class));
    location.setLongitude(snapshot.child("location").child("longitude").getValue(Double.class));
    location.setSpeed(snapshot.child("location").child("speed").getValue(Float.class));
    location.setTime(snapshot.child("location").child("time").getValue(Long.class));

    return new NorthernlightSighting(id, user, date, location, title, description, votes);
  }

  /**
   * Several levels share a label: 1 and 2 both give low, and 6 and 7 both give very high. Anything
   * outside 0 to 9, such as -1 or 10, falls to the no-information text.
   */
  public String getLevelText(Context context, int levelText) {
    switch (levelText) {
      case 0:
        return context.getString(R.string.none);
      case 1:
        return context.getString(R.string.low);
      case 2:
        return context.getString(R.string.low);
      case 3:
        return context.getString(R.string.active);
      case 4:
        return context.getString(R.string.active);
      case 5:
        return context.getString(R.string.high);
      case 6:
        return context.getString(R.string.very_high);
      case 7:
        return context.getString(R.string.very_high);
      case 8:
        return context.getString(R.string.extreme);
      case 9:
        return context.getString(R.string.maximum);
      default:
        return context.getString(R.string.no_info_available);
    }
  }

  /**
   * Null numeric arguments throw on unboxing, as in the snapshot path.
   */
  public Location craftLocation(String provider, Float accuracy, Double altitude, Float bearing, Double latitude, Double longitude, Float speed, Long time) {
    Location location = new Location(provider);
    location.setAccuracy(accuracy);
    location.setAltitude(altitude);
    location.setBearing(bearing);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setSpeed(speed);
    location.setTime(time);

    return location;
  }
}
