/*
 * Holds a tour as both a map place and a purchasable item, with setters for the private fields.
 * Name, icon_name, iap_sku and both coordinates are read with !!, so their getters throw until
 * those fields are set. The IAP SKU doubles as the slug and as the key of the image path.
 */
package de.brarifen.android.tours.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.model.Buyable
import de.brarifen.android.base.model.IPlace
import java.util.LinkedList

// Accessors use camel-case JVM names so they don't clash with the snake_case methods of IPlace and Buyable.
data class Tour(
    private var id: Long = 0L,
    private var name: String? = null,
    private var description: String? = null,
    @get:JvmName("getDescriptionDe") @set:JvmName("setDescriptionDe")
    var description_de: String? = null,
    @get:JvmName("getDescriptionEn") @set:JvmName("setDescriptionEn")
    var description_en: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var icon: Int = 0,
    @get:JvmName("getIconName") @set:JvmName("setIconName")
    var icon_name: String? = null,
    @get:JvmName("getIapSku") @set:JvmName("setIapSku")
    var iap_sku: String? = null,
    @get:JvmName("getPictureName") @set:JvmName("setPictureName")
    var picture_name: String? = null,
    private var purchased: Boolean = false,
    var zoomlevel: Int = 0,
    var isGuided: Boolean = false,
    var places: List<Long>? = null
) : IPlace, Buyable {

    override fun getId(): Long = id

    fun setId(id: Long) {
        this.id = id
    }

    /**
     * Throws when name is null, while getTitle returns the nullable name as is.
     */
    override fun getName(): String = name!!

    fun setName(name: String?) {
        this.name = name
    }

    /**
     * An empty or null localized text falls back to description, then to "N/A". For example, "de"
     * with description_de "" and description null yields "N/A". Tags other than "de" and "en" go
     * straight to description.
     */
    override fun getDescription(locale: String): String =
            when (locale) {
                "de" -> description_de?.takeIf { it.isNotEmpty() } ?: description ?: "N/A"
                "en" -> description_en?.takeIf { it.isNotEmpty() } ?: description ?: "N/A"
                else -> description ?: "N/A"
            }

    /**
     * The empty tag takes the else branch, so this is the generic text or "N/A".
     */
    override fun getDescription(): String = getDescription("")

    fun setDescription(description: String?) {
        this.description = description
    }

    override fun getIcon_name(): String = icon_name!!

    override fun getSlug(): String = iap_sku!!

    override fun getIap_sku(): String = iap_sku!!

    override fun setPurchased(purchased: Boolean) {
        this.purchased = purchased
    }

    fun isPurchased(): Boolean = purchased

    override fun getDistanceTo(x: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(position.latitude, position.longitude, x.latitude, x.longitude, result)
        return result[0]
    }

    /**
     * Unlike Place, which puts a missing coordinate at 0, this throws, and getDistanceTo inherits
     * that.
     */
    override fun getPosition(): LatLng = LatLng(latitude!!, longitude!!)

    override fun getTitle() = name

    override fun getSnippet(): String = getDescription()

    override fun getUrl(): String = ""

    /**
     * Uses base[0..2]: ("h", "/app/tours/", ".jpg") with SKU "s1" gives "h/app/tours/s1/s1.jpg".
     */
    override fun getImageUrl(vararg base: String): String =
            "${base[0]}${base[1]}$iap_sku/$iap_sku${base[2]}"

    override fun getImageUrls(vararg base: String): MutableList<String> {
        return LinkedList()
    }

    override fun getZIndex(): Float = 0f

    /**
     * Type 2 tells tours apart from Place (1) and Experience (0).
     */
    override fun getType(): Int = 2

    override fun hasAudio(): Boolean = true
}
