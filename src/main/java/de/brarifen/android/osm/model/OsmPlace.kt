/*
 * Room entity that presents an OpenStreetMap point of interest through the IPlace interface. It
 * maps osmType to a fixed label and builds an HTML description from its tags. Image, URL, slug,
 * icon and audio members return constant empty values.
 */
package de.brarifen.android.osm.model

import android.location.Location
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.model.IPlace

@Entity
data class OsmPlace (
    @PrimaryKey @JvmField var id: Long,
    var lat: Double,
    var lon: Double,
    var osmType: String,
    var tags: Map<String, String>
) : IPlace {
    override fun getId(): Long = id

    /**
     * Any osmType not listed here, including an empty one, falls back to the generic label POI.
     */
    override fun getName(): String = when (osmType) {
            "amenity_cafe" -> "Café"
            "amenity_fuel" -> "Gas station"
            "amenity_atm" -> "ATM"
            "tourism_attraction" -> "Attraction"
            "tourism_viewpoint" -> "Viewpoint"
            "tourism_camp_site" -> "Campsite"
            "shop_supermarket" -> "Supermarket"
            "highway_bus_stop" -> "Bus stop"
            else -> "POI"
        }

    /**
     * Each tag becomes a bold key followed by its value, joined with <br>. Only the locale "de"
     * gets the German source line; every other locale gets the English one.
     */
    override fun getDescription(locale: String): String =
        tags.entries.joinToString("<br>") { "<b>${it.key}</b>: ${it.value}" } +
                if (locale == "de") "<br><small>Quelle: OpenStreetMap</small>"
                else "<br><small>Source: OpenStreetMap</small>"

    override fun getDescription(): String = this.getDescription("")

    override fun getImageUrls(vararg base: String): List<String> = listOf()

    override fun getType(): Int = 0

    override fun getUrl(): String? = null

    override fun hasAudio(): Boolean = false

    override fun getZIndex(): Float = 0f

    override fun getIcon_name(): String? = null

    override fun getImageUrl(vararg base: String): String? = null

    override fun getDistanceTo(x: LatLng): Float {
        val res = FloatArray(1)
        // distanceBetween writes the distance in meters into res[0]. position is built from lat
        // and lon.
        Location.distanceBetween(this.position.latitude, this.position.longitude, x.latitude, x.longitude, res)
        return res[0]
    }

    override fun getSlug(): String? = null

    override fun getPosition(): LatLng = LatLng(lat, lon)

    override fun getTitle(): String? = this.getName()

    /**
     * The no-argument getDescription passes an empty locale, so the snippet always carries the
     * English source line.
     */
    override fun getSnippet(): String? = this.getDescription()
}
