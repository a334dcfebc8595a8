/*
 * Holds a named point with a radius and builds new Maps LatLng and Android Location objects from
 * it on each read.
 */
package de.brarifen.android.travelcountdown.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng

data class Region(
    var name: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var radius: Int = 0
) {

    val latLng:LatLng
        get() {
            return LatLng(latitude, longitude)
        }

    val location:Location
        get() {
            // The region name becomes the Location provider string.
            val l = Location(name)
            l.latitude = latLng.latitude
            l.longitude = latLng.longitude
            return l
        }
}
