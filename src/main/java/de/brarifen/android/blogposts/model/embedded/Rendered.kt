/*
 * Serializable holder of one nullable rendered string, exposed as a Java field.
 */
package de.brarifen.android.blogposts.model.embedded

import java.io.Serializable

data class Rendered (
    @JvmField
    var rendered:String?=null
):Serializable
