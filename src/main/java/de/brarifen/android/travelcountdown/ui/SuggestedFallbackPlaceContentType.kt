package de.brarifen.android.travelcountdown.ui

/**
 * Default lambda for the suggested lazy list items; always yields null.
 */
internal object SuggestedFallbackPlaceContentType : (Any?) -> Nothing? {
    /**
     * Returns null for any input, so no item gets a key or content type from it.
     */
    override fun invoke(o: Any?): Nothing? = null
}
