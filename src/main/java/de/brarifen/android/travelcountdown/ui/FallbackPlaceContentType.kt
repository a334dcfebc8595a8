package de.brarifen.android.travelcountdown.ui

/**
 * Default content type for lazy list items: always null.
 */
object FallbackPlaceContentType : (Any?) -> Nothing? {
    /**
     * A null type puts every item in one shared content type.
     */
    override fun invoke(item: Any?) = null
}
