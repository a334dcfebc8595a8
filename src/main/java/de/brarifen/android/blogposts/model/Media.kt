/*
 * Wraps a single media source URL as a mutable, serializable value.
 */
package de.brarifen.android.blogposts.model

import java.io.Serializable

data class Media (var source_url: String? = null): Serializable
