package de.brarifen.android.travelcountdown.ui

/**
 * Content type function that ignores its item and always returns null.
 */
internal class IPlaceCardListSelectedItemsNull9: (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
