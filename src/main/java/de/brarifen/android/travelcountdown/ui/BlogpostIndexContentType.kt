package de.brarifen.android.travelcountdown.ui

/**
 * Maps a lazy list index to the content type of the item at that index.
 */
class BlogpostIndexContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Index must be within items; returns whatever contentType gives that item.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
