/*
 * Post represents a blog post as an IPlace, with Gson's SerializedName mapping the featured_media
 * and _embedded JSON keys onto its fields. Name, title, description and snippet all come from the
 * rendered HTML of title or excerpt, turned into plain text by fromHtml. The comma-separated geo
 * string feeds getPosition, and getDistanceTo measures from that position. Further helpers parse
 * the date, test category membership and search the rendered body.
 */
package de.brarifen.android.blogposts.model

import android.location.Location
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.blogposts.model.embedded.Embedded
import de.brarifen.android.blogposts.model.embedded.Rendered
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.LinkedList

/**
 * Every property is nullable with a null default, so an instance can be built without arguments,
 * but the getters that use !! throw NullPointerException when id, title, excerpt or their rendered
 * text is missing.
 */
data class Post(
        @JvmField var id: Long? = null,
        @JvmField var title: Rendered? = null,
        var content: Rendered? = null,
        var excerpt: Rendered? = null,
        var link: String? = null,
        var date: String? = null,
        var modified: String? = null,
        @JvmField var slug: String? = null,
        var geo: String? = null,
        var lang: String? = null,
        var categories: List<Long>? = null,

        @SerializedName("featured_media")
        var featuredMediaID: Long? = null,

        @SerializedName("_embedded")
        var embedded: Embedded? = null,

        var image_url: String? = null

) : IPlace {

    override fun getId(): Long {
        return id!!
    }

    override fun getName(): String {
        return title!!.rendered!!.fromHtml()
    }

    /**
     * The locale argument is ignored, so both overloads return the same plain-text excerpt.
     */
    override fun getDescription(locale: String): String {
        return excerpt!!.rendered!!.fromHtml()
    }

    override fun getDescription(): String {
        return excerpt!!.rendered!!.fromHtml()
    }

    override fun getIcon_name(): String {
        return ""
    }

    override fun getSlug(): String? {
        return ""
    }

    override fun getUrl(): String? {
        return link ?: ""
    }

    /**
     * Only the first base is used: base "B" with id 7 yields "B/api/blog/posts/7/image", and with
     * no argument the result is empty.
     */
    override fun getImageUrl(vararg base: String?): String {
        var result = ""
        if (base.isNotEmpty()) {
            result = "${base[0]}/api/blog/posts/$id/image"
        }
        return result;
    }

    override fun getImageUrls(vararg base: String?): MutableList<String?> {
        return LinkedList<String?>()
    }

    override fun getPosition(): LatLng {
        if (!TextUtils.isEmpty(geo)) {
            // geo is read as "latitude,longitude": "52.5,13.4" splits into "52.5" and "13.4",
            // giving LatLng(52.5, 13.4), and trailing empty pieces from a final comma are dropped
            // before indexing.
            return LatLng(geo!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(), geo!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble())
        }
        // A null or empty geo falls back to GeoUtil.COORDINATES_COUNTRY.
        return GeoUtil.COORDINATES_COUNTRY
    }

    override fun getTitle(): String? {
        return title!!.rendered?.fromHtml()
    }

    override fun getSnippet(): String? {
        return excerpt!!.rendered?.fromHtml()
    }

    override fun getDistanceTo(x: LatLng): Float {
        val distance = FloatArray(1)
        // distanceBetween writes the result in metres into distance[0], so a post without geo is
        // measured from the fallback position.
        Location.distanceBetween(getPosition().latitude, getPosition().longitude, x.latitude, x.longitude, distance)
        return distance[0]
    }

    override fun getType(): Int {
        return 11
    }

    override fun hasAudio(): Boolean {
        return false
    }

    override fun getZIndex(): Float {
        return 0f
    }

    /**
     * The text must match the whole date-time pattern: "2021-03-04T10:15:30" yields 2021-03-04
     * with the time dropped, while text with a zone offset appended yields null instead of an
     * exception.
     */
    fun parseDate(dateStr: String?): LocalDate? {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        return try {
            LocalDate.parse(dateStr, inputFormatter)
        } catch (e: DateTimeParseException) {
            null
        }
    }

    fun dateAsDate(): LocalDate? {
        return parseDate(this.date)
    }

    fun isInCategory(id: Long): Boolean {
        var result = false
        // A null category list counts as no membership rather than an error.
        if (categories != null) {
            result = categories!!.contains(id)
        }
        return result
    }

    fun isAbout(s: String): Boolean {
        var result = false
        if (content != null) {
            // Matching is a case-insensitive substring search over the rendered HTML, so tag and
            // attribute text is searched too, and a null rendered body gives false.
            result = content!!.rendered?.contains(s, ignoreCase = true) == true
        }
        return result
    }
}
