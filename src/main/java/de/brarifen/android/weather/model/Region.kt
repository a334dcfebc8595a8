/*
 * Holds a named centre with a radius; each read builds a new LatLng or Location from it.
 */
package de.brarifen.android.weather.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng

data class Region(
    var name: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var radius: Int = 0
) {

    val latLng: LatLng get() = LatLng(latitude, longitude)


    val location: Location
        get() = Location(name).apply {
            // Inside apply, bare latitude is the Location's own, so Region's value comes through
            // latLng.
            latitude = latLng.latitude
            longitude = latLng.longitude
        }
}
