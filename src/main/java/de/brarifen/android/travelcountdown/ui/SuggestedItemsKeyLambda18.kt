package de.brarifen.android.travelcountdown.ui

/**
 * Resolves the key of the suggested list item at the given index.
 */
internal class SuggestedItemsKeyLambda18(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
