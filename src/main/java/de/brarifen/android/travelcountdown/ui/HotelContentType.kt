/*
 * Supplies a null content type for any hotel list item, so all items fall under one type.
 */
package de.brarifen.android.travelcountdown.ui

/**
 * Content type function that ignores its item and always returns null.
 */
internal object HotelContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
