/*
 * The top-level Gson target for the geosearch JSON response, holding its query.
 */
package de.brarifen.android.wikipedia.model

data class WikipediaResponseModel (
    var query: Query? = null
)
