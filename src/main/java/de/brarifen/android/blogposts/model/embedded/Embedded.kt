/*
 * Gson model that maps the "wp:featuredmedia" JSON key to a Serializable list of Media.
 */
package de.brarifen.android.blogposts.model.embedded

import com.google.gson.annotations.SerializedName

import de.brarifen.android.blogposts.model.Media

import java.io.Serializable

data class Embedded(
    @SerializedName(value = "wp:featuredmedia")
    var featured_media:MutableList<Media>?=null
):Serializable
