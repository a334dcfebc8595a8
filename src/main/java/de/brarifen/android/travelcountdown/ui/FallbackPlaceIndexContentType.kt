/*
 * Ties an item-based content type function to a fixed list, turning a lookup by item into a lookup
 * by index, e.g. index 2 gives contentType(items[2]).
 */
package de.brarifen.android.travelcountdown.ui

/**
 * Maps a list index to the content type of the item at that index; an index outside items throws
 * IndexOutOfBoundsException.
 */
internal class FallbackPlaceIndexContentType(private val contentType: (Any?) -> Any?, private val items: List<Any>) :
    (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
