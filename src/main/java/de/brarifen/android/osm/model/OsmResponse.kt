/*
 * Wrapper for a list of OsmPlace elements, which defaults to null.
 */
package de.brarifen.android.osm.model

data class OsmResponse (
    var elements: List<OsmPlace>? = null
)
