/*
 * Holds one page record for Gson, with title, content and excerpt as Rendered wrappers and the
 * other fields as plain nullable values.
 */
package de.brarifen.android.blogposts.model

import com.google.gson.annotations.SerializedName
import de.brarifen.android.blogposts.model.embedded.Rendered
import java.io.Serializable

/**
 * Dates stay raw strings; featuredMediaID reads the JSON key featured_media and holds only an id,
 * not a Media object.
 */
data class Page (var id: Long? = null,
                 var title: Rendered? = null,
                 var content: Rendered? = null,
                 var excerpt: Rendered? = null,
                 var link: String? = null,
                 var date: String? = null,
                 var modified: String? = null,
                 var slug: String? = null,
                 @SerializedName("featured_media")
                 var featuredMediaID: Long? = null): Serializable
