/*
 * Holds one place record that Room stores as a table row and Gson fills from JSON, using the names
 * "id", "slug" and "title" for the first three fields. It exposes the record through IPlace, so
 * code built on that interface can show it on a map or in a list. The title serves as title,
 * snippet, name and both descriptions. Position and distance are derived from the two nullable
 * coordinates.
 */
package de.brarifen.android.aerslabelgir.model

import android.location.Location
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import de.brarifen.android.base.model.IPlace

@Entity
data class Aerslabelgir (
        @PrimaryKey @SerializedName("id") val aerslabelgirId: Long = 0,
        @SerializedName("slug") var aerslabelgirSlug: String?,
        @SerializedName("title") var aerslabelgirTitle: String?,
        var image_url: String?,
        var latitude: Double?,
        var longitude: Double?
) : IPlace {

    override fun getDistanceTo(x: LatLng): Float {
        val results = FloatArray(1)
        // Location.distanceBetween writes the distance in meters into results[0]; this goes
        // through getPosition, so it throws when a coordinate is null.
        Location.distanceBetween(getPosition().latitude, getPosition().longitude, x.latitude, x.longitude, results)
        return results[0]
    }

    override fun getPosition(): LatLng {
        // The !! operators throw a NullPointerException if either coordinate is null, so only
        // records with both coordinates set can be positioned.
        return LatLng(latitude!!, longitude!!)
    }

    override fun getTitle(): String? {
        return aerslabelgirTitle
    }

    override fun getSnippet(): String? {
        return aerslabelgirTitle
    }

    override fun getZIndex(): Float {
        return 0.0f
    }

    override fun getId(): Long {
        return aerslabelgirId
    }

    override fun getName(): String? {
        return aerslabelgirTitle
    }

    /**
     * The locale is ignored and the title is returned as is.
     */
    override fun getDescription(locale: String): String? {
        return aerslabelgirTitle
    }

    override fun getDescription(): String? {
        return aerslabelgirTitle
    }

    override fun getIcon_name(): String? {
        return "ic_aerslabelgir"
    }

    override fun hasAudio(): Boolean {
        return false
    }

    override fun getSlug(): String? {
        return aerslabelgirSlug
    }

    override fun getUrl(): String {
        return "https://aerslabelgir.is/"
    }

    /**
     * The base arguments are ignored and the stored URL is returned unchanged, possibly null.
     */
    override fun getImageUrl(vararg base: String): String? {
        return image_url
    }

    override fun getImageUrls(vararg base: String): List<String?> {
        // The list always holds exactly one element, which is null when no image URL is stored.
        return listOf(image_url)
    }

    override fun getType(): Int {
        return 17
    }
}
