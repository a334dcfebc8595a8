/*
 * Turns an item content type function into an index one. An index outside items throws
 * IndexOutOfBoundsException.
 */
package de.brarifen.android.travelcountdown.ui

/**
 * Maps a list index to the content type of the item at that index.
 */
class SuggestedHotelIndexContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
