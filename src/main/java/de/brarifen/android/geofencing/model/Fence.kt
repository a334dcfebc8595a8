/*
 * Stores one geofence as a Room entity keyed by id, and it is also Serializable. Its expiry
 * instant is timeAdded plus expirationDuration, both in milliseconds, which toString and the
 * readable-time getters format for display. It also gives the distance to a point and tells
 * whether a place is linked.
 */
package de.brarifen.android.geofencing.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 */
@Entity
class Fence(
        @PrimaryKey var id: String = "",
        var notificationTitle: String = "",
        var notificationText: String = "",
        var notificationURL: String = "",
        var latitude: Double = 0.0, // coordinates
        var longitude: Double = 0.0, // coordinates
        var radius: Float = 0.0f, // in meters
        var timeAdded: Long = 0,
        var expirationDuration: Long = 0,
        var transitionTypes: Int = 0,
        var placeId: Long? = null,
        var placeType: Int? = null
) : Serializable {
  override fun toString(): String {
    return "Geofence(id='$id', location=$latitude,$longitude, radius=$radius, " +
           "timeAdded=$humanReadableTimeAdded, " +
           "expirationDuration=$expirationDuration ($humanReadableTimeOfExpiration), " +
           "placeId=$placeId, placeType=$placeType)"
  }

  val humanReadableTimeAdded: String
    get() = SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Date(timeAdded))

  /**
   * Example: timeAdded 1000 with expirationDuration 43200000 formats the instant 43201000 ms after
   * the epoch.
   */
  val humanReadableTimeOfExpiration: String
    get() = SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Date(timeAdded + expirationDuration))

  fun getDistanceFrom(location: LatLng?): String {
    location ?: return "\uD83E\uDD37" // person shrugging emoji
    val distance = SphericalUtil.computeDistanceBetween(location, LatLng(latitude, longitude))
    // Distances are truncated, so 1500.7 m gives "1 km" and 999.9 m gives "999 m".
    return if (distance >= 1000) String.format("%d km",
            (distance / 1000).toInt()) else String.format("%d m", distance.toInt())
  }

  // The name is the part of the geofence ID before its fixed 37-character suffix.
  val name: String
    get() = if (id.length <= 37) "" else id.dropLast(
            37)

  /**
   * Both fields must be set, because one of them alone does not count as an attached place.
   */
  fun hasPlaceAttached(): Boolean = placeId != null && placeType != null
}
