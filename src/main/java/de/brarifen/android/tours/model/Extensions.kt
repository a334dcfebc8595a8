/*
 * Computes map bounds that enclose the position of every place in a collection.
 */
package de.brarifen.android.tours.model

import com.google.android.gms.maps.model.LatLngBounds
import de.brarifen.android.base.model.IPlace

fun Collection<IPlace>.toLatLngBounds(): LatLngBounds {
    // LatLngBounds needs at least one point, so an empty collection fails here before the builder
    // is touched.
    if (isEmpty()) {
        throw IllegalStateException(
                "Cannot create a LatLngBounds from an empty list"
        )
    }
    val builder = LatLngBounds.builder()
    forEach { builder.include(it.position) }
    return builder.build()
}
