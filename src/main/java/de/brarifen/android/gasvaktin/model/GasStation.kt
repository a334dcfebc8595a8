/*
 * A Room entity for a gas station as it arrives from JSON, where lat and lon map to latitude and
 * longitude, exposed to the map layer through IPlace. The position, title, snippet and description
 * getters are computed each time from the stored fields. Only the name and the description text
 * pass through HTML decoding.
 */
package de.brarifen.android.gasvaktin.model

import android.location.Location

import androidx.core.text.HtmlCompat
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

import de.brarifen.android.base.model.IPlace

@Entity
data class GasStation(
        @PrimaryKey @JvmField val id: Long,
        @JvmField val name: String,
        val bensin95: Float?,
        val company: String,
        val diesel: Float?,
        @SerializedName("lat") val latitude: Double,
        @SerializedName("lon") val longitude: Double
) : IPlace {
    override fun getIcon_name(): String? = null
    override fun getType(): Int = 5
    override fun getUrl(): String? = null
    override fun getZIndex(): Float? = 0f
    override fun getSlug(): String? = null

    override fun hasAudio(): Boolean {
        return false
    }

    override fun getId(): Long {
        return id
    }

    override fun getName(): String {
        // The stored name may hold HTML entities or tags, so it is decoded to plain text here;
        // getTitle below uses the raw name instead.
        return HtmlCompat.fromHtml(name, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }

    override fun getDescription(locale: String): String {
        // Only the exact string "de" gives the German text; any other locale, including the empty
        // string passed by the overload below, gives English.
        var description = if (locale == "de") {
            "Benzin: $bensin95<br>Diesel: $diesel" +
            "<br><br><small>Quelle: Gasvaktin.is</small>"
        } else {
            "Petrol: $bensin95<br>Diesel: $diesel" +
            "<br><br><small>Source: Gasvaktin.is</small>"
        }
        return HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }

    override fun getDescription(): String = getDescription("")

    override fun getImageUrl(vararg base: String): String {
        // Needs at least one base argument, since only base[0] is read.
        return base[0] + "/app/gasstation.jpg"
    }

    override fun getImageUrls(vararg base: String): List<String> {
        return emptyList()
    }

    override fun getDistanceTo(location: LatLng): Float {
        val results = FloatArray(1)
        // distanceBetween writes the distance in metres into results[0], which is why a
        // one-element array is enough.
        Location.distanceBetween(position.latitude, position.longitude,
                location.latitude, location.longitude, results)
        return results[0]
    }

    override fun getPosition(): LatLng = LatLng(latitude, longitude)

    override fun getTitle(): String = "$name ($company)"

    override fun getSnippet(): String = getDescription()
}
