/*
 * Holds one geosearch result and can format its straight-line distance from a given point. It can
 * also build the article's page link from its page id.
 */
package de.brarifen.android.wikipedia.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

data class Article(
    var pageid: String = "",
    var title: String = "",
    var lat: Double = 0.0,
    var lon: Double = 0.0,
    var dist: Float = 0f
) {
    fun getDistanceFrom(x: LatLng?): String {
        // Without a reference point, a fixed placeholder string is returned instead of a distance.
        return if (x == null) {
            "\uD83E\uDD37"
        } else {
            val dist = SphericalUtil.computeDistanceBetween(x, LatLng(lat, lon))
            // The distance is truncated, not rounded: 1500.7 m gives "1 km" and 999.9 m gives "999
            // m".
            if (dist >= 1000) String.format("%d km", (dist / 1000).toInt()) else String.format(
                "%d m",
                dist.toInt()
            )
        }
    }

    /**
     * @param baseUrl the address of Wikipedia's pages in the article's language (setting
     * `wikipedia_url`)
     */
    fun getUrl(baseUrl: String): String {
        return "$baseUrl?curid=$pageid"
    }
}
