package de.brarifen.android.tours.model

import androidx.core.text.HtmlCompat
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.util.GeoUtil

/**
 * Legacy mode separates block elements with blank lines; the result is plain text without spans.
 */
fun String.fromHtml(): String {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}

/**
 * A place of the tours (place type 1) as the backend's /api/places sends it and the Place table
 * stores it. Its image and audio lie under its slug, as a tour's lie under its IAP SKU.
 */
data class Place(
    private var id: Long = 0L,
    private var name: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    private var description: String? = null,
    var description_de: String? = null,
    var description_en: String? = null,
    private var url: String? = null,
    private var icon_name: String? = null,
    private var slug: String? = null
) : IPlace {

    override fun getId(): Long = id

    override fun getName(): String? = name

    override fun getDescription(): String? = description

    /**
     * Like Tour: an empty localized text falls back to the generic description.
     */
    override fun getDescription(languageTag: String): String? =
            when (languageTag) {
                "de" -> description_de?.takeIf { it.isNotEmpty() } ?: description
                "en" -> description_en?.takeIf { it.isNotEmpty() } ?: description
                else -> description
            }

    override fun getUrl(): String? = url

    override fun getIcon_name(): String? = icon_name

    override fun getSlug(): String? = slug

    /**
     * A place without coordinates (the blank selection of the tours screen) stands at 0,0.
     */
    override fun getPosition(): LatLng = LatLng(latitude ?: 0.0, longitude ?: 0.0)

    override fun getTitle(): String? = name

    override fun getSnippet(): String? = description

    override fun getZIndex(): Float = 0f

    override fun getDistanceTo(x: LatLng): Float = GeoUtil().calculateDistance(position, x)

    override fun getType(): Int = 1

    override fun hasAudio(): Boolean = true

    /**
     * With base ("h", "/app/places/", ".jpg") and slug "geysir" this yields
     * "h/app/places/geysir/geysir.jpg".
     */
    override fun getImageUrl(vararg base: String): String = "${base[0]}${base[1]}$slug/$slug${base[2]}"

    override fun getImageUrls(vararg base: String): List<String> = listOf(getImageUrl(*base))
}
