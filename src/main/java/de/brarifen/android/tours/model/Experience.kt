/*
 * Adapts a Gson-read experience record to IPlace for the map, and the JSON url field lands in
 * urll. The name and description maps are keyed by locale. Their first value, or "N/A" when a map
 * is empty, serves as title, name and snippet. Image links come from the first base argument and
 * the id.
 */
package de.brarifen.android.tours.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import de.brarifen.android.base.model.IPlace

data class Experience(
        val id: Int,
        val name: Map<String, String>,
        val description: Map<String, String>,
        val provider: String,
        @SerializedName("url")
        val urll: String,
        val latitude: Double,
        val longitude: Double) : IPlace {
    override fun getPosition(): LatLng = LatLng(latitude, longitude)

    override fun getTitle(): String? = name.values.firstOrNull() ?: "N/A"

    override fun getSnippet(): String? = description.values.firstOrNull() ?: "N/A"

    override fun getZIndex(): Float = 0.0f

    override fun getId(): Long = id.toLong()

    override fun getName(): String = name.values.firstOrNull() ?: "N/A"

    /**
     * A missing key, e.g. "fr" in a map holding only "de", falls back to the map's first value.
     */
    override fun getDescription(locale: String): String =
            description[locale] ?: getDescription()

    override fun getDescription(): String =
            description.values.firstOrNull() ?: "N/A"

    override fun getIcon_name(): String = "ic_pointer"

    override fun getSlug(): String = "experience_$id"

    override fun getUrl(): String = urll

    /**
     * Needs at least one base: with "h" and id 7 this gives "h/app/experiences/7.webp".
     */
    override fun getImageUrl(vararg base: String): String =
            "${base[0]}/app/experiences/$id.webp"

    override fun getImageUrls(vararg base: String): List<String> = listOf("${base[0]}/app/experiences/$id.webp")

    override fun getDistanceTo(x: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(position.latitude, position.longitude, x.latitude, x.longitude, result)
        return result[0]
    }

    override fun getType(): Int = 0

    override fun hasAudio(): Boolean = false
}
