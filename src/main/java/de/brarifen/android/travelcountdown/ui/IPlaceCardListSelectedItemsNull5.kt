package de.brarifen.android.travelcountdown.ui

/**
 * Content type function that ignores its item and always returns null.
 */
internal class IPlaceCardListSelectedItemsNull5 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
