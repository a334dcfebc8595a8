/*
 * Turns a list index into a key by applying key to that element.
 */
package de.brarifen.android.travelcountdown.ui

class SuggestedItemKey6(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * An out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
}
