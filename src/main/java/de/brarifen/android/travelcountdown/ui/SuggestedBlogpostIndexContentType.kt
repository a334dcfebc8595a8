package de.brarifen.android.travelcountdown.ui

/**
 * Resolves the content type of the suggested list item at the given index.
 */
internal class SuggestedBlogpostIndexContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Items with equal content types can share composition slots; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
