/*
 * Answers geographic questions for places and device positions: it looks up a city name for
 * coordinates, tests whether a point lies within a fixed radius of a reference point, and picks
 * the nearest place or places from a list. Every distance goes through calculateDistance, which
 * uses Location.distanceBetween, so ranges and RANGE are compared in metres. Overloads taking a
 * nullable Location convert it to LatLng and return false or -1 when input is missing.
 */
package de.brarifen.android.base.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.base.model.IPlace

import java.util.Locale

class GeoUtil {

    companion object {
        @JvmField val COORDINATES_CAPITAL = LatLng(64.133333, -21.933333)
        @JvmField val COORDINATES_COUNTRY = LatLng(64.859232, -18.470182)

        val COORDINATES_COUNTRY_FENCE_START = LatLng(63.158493, -24.728283)
        val COORDINATES_COUNTRY_FENCE_STOP = LatLng(66.704447, -13.335461)

        /**
         * Radius around COORDINATES_COUNTRY used by checkIfLocationIsInCountry, i.e. 400 km.
         */
        val RANGE = 400000 // in m
    }

    fun getCityOfLocation(context: Context, latitude: Double, longitude: Double): String? {
        // Asks for at most one result; any exception, including indexing an empty result list, is
        // logged and becomes null, as does a blank locality.
        try {
            val adressList: List<Address>? =
                Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            if (adressList != null) {
                if (!adressList[0].locality.isNullOrEmpty())
                    return adressList[0].locality
            }
        } catch (e: Exception) {
            Log.e("MonaLisaApp", "Could not find address.", e)
            return null
        }
        return null
    }

    fun checkIfLocationIsInCountry(location: Location?): Boolean {
        if (location != null) {
            return checkIfLocationIsInCountry(LatLng(location.latitude, location.longitude))
        }
        return false
    }

    fun checkIfLocationIsInCountry(location: LatLng): Boolean {
        val results = FloatArray(1)
        // distance from a fixed reference point inside the country
        Location.distanceBetween(
            COORDINATES_COUNTRY.latitude,
            COORDINATES_COUNTRY.longitude,
            location.latitude, location.longitude, results
        )
        // Inclusive bound: a point 400000 m away counts as inside, one 400001 m away does not.
        return results[0] <= RANGE
    }

    fun determineNearestPlace(location: Location?, places: List<IPlace>?): Long {
        if (location != null && places != null && places.isNotEmpty()) {
            return determineNearestPlace(LatLng(location.latitude, location.longitude), places)
        }
        return -1
    }

    fun determineNearestPlace(location: LatLng, places: List<IPlace>): Long {
        var minimumDistance = Float.MAX_VALUE
        var nearestPlaceId: Long? = null
        for (place in places) {
            val distance = calculateDistance(location, place.position)
            // Strict comparison keeps the earliest place on ties: distances 5, 3, 3 select the
            // second place's id.
            if (distance < minimumDistance) {
                minimumDistance = distance
                nearestPlaceId = place.id
            }
        }
        if (nearestPlaceId != null) {
            return nearestPlaceId
        }
        // Reached when no distance was below Float.MAX_VALUE, for example with an empty list.
        return -1
    }

    fun <T : IPlace> determineNearestPlaces(location: LatLng, places: List<T>, num: Int): List<T> {
        // sortedWith is stable, so equal distances keep input order; distances are recomputed on
        // each comparison, and take returns fewer than num items when the list is shorter.
        val places = places.sortedWith { place: IPlace?, place2: IPlace? ->
            val firstDistance: Float = calculateDistance(location, place!!.position)
            val secondDistance: Float = calculateDistance(location, place2!!.position)
            java.lang.Float.compare(firstDistance, secondDistance)
        }.take(num)
        return places
    }

    fun calculateDistance(start: LatLng, end: LatLng): Float {
        // distanceBetween writes the distance in metres to index 0.
        val distance = floatArrayOf(0f)
        Location.distanceBetween(
            start.latitude, start.longitude,
            end.latitude, end.longitude,
            distance
        )
        return distance[0]
    }

    fun locationWithinRangeOf(locationTo: Location, locationFrom: LatLng, range: Int): Boolean {
        return locationWithinRangeOf(LatLng(locationTo.latitude, locationTo.longitude), locationFrom, range)
    }

    fun locationWithinRangeOf(locationTo: LatLng, locationFrom: LatLng, range: Int): Boolean {
        // Distance is symmetric, so the swapped argument order does not change the result; the
        // range bound is inclusive.
        return calculateDistance(locationFrom, locationTo) <= range
    }

}
