/*
 * Adapts a place record deserialized from JSON to the app's place interface and to map clustering.
 * The name and description maps are keyed by strings. The methods that take no locale read the
 * first value of these maps. Missing fields fall back to empty strings, an empty list, zero
 * coordinates or a maximal distance, so callers get no nulls from the interface methods.
 */
package de.brarifen.android.base.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem
import java.io.Serializable
import java.util.Locale

data class Item(val id: Int, @JvmField val url: String? = null, val name: Map<String, String>? = null,
                val description: Map<String, String>? = null, val latitude: Double? = null,  val longitude: Double? = null,
                val images: List<String>? = null, val type: String? = null, @SerializedName("sub_item_ids")
                val subItemIDs: List<Int>? = null, @SerializedName("sub_items") val subItems: List<Item>? = null,
                val type_2: String? = null) : IPlace, Serializable, ClusterItem {

    override fun getId(): Long = id.toLong()

    /**
     * The first entry in the map's iteration order wins, so which language shows depends on the
     * map the deserializer built.
     */
    override fun getName()= name?.values?.firstOrNull() ?: ""

    override fun getDescription(locale: String) = description?.get(locale) ?: ""

    override fun getDescription()= description?.values?.firstOrNull() ?: ""

    override fun getIcon_name() = type ?: ""

    /**
     * For example, "Old Town Hall" becomes "old-town-hall". Only spaces are replaced, and other
     * punctuation stays.
     */
    override fun getSlug() = name?.values?.firstOrNull()?.replace(" ", "-")?.lowercase(Locale.ROOT) ?: ""

    override fun getUrl() = url ?: ""

    /**
     * The base arguments are not used; the first raw image string is returned as is.
     */
    override fun getImageUrl(vararg base: String) = images?.firstOrNull() ?: ""

    override fun getImageUrls(vararg base: String): List<String> = images ?: listOf()

    override fun getDistanceTo(x: LatLng): Float {
        val lat = latitude
        val lng = longitude
        // Without coordinates the item reports Float.MAX_VALUE, so it comes last in an ascending
        // sort by distance.
        if(lat == null || lng == null) return Float.MAX_VALUE
        val results = FloatArray(1)
        // The distance in meters is written to results[0]. A one-element array receives no
        // bearings.
        Location.distanceBetween(lat, lng, x.latitude, x.longitude, results)
        return results[0]
    }

    override fun getPosition(): LatLng {
        // A missing coordinate becomes 0.0, which places the item at latitude and longitude zero
        // on the map.
        return LatLng(latitude ?: 0.0, longitude ?: 0.0)
    }

    override fun getTitle(): String? {
        return getName()
    }

    override fun getSnippet(): String? {
        return getDescription()
    }

    override fun getZIndex(): Float = 0f

    override fun getType(): Int = 0

    override fun hasAudio(): Boolean = false
}
