/*
 * Turns a list index into a key by passing the item at that position to key.
 */
package de.brarifen.android.travelcountdown.ui

internal class IPlaceCardListSelectedItemsKey2( private val key: (Any?) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(it: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key.invoke(items[it])
    }
}
