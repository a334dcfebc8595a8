/*
 * Wraps the geosearch article list inside the API's query object.
 */
package de.brarifen.android.wikipedia.model

data class Query(
    var geosearch: List<Article>? = null
)
