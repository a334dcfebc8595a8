/*
 * Holds one category record; every field is mutable and nullable, and each has a default.
 */
package de.brarifen.android.blogposts.model

import java.io.Serializable

/**
 * Description defaults to an empty string while every other field defaults to null, so a
 * no-argument instance is valid.
 */
data class Category (var id: Long? = null,
                     var count: Long? = null,
                     var parent: Long? = null,
                     var description: String? = "",
                     var name: String? = null,
                     var slug: String? = null,
                     var lang: String? = null
): Serializable
