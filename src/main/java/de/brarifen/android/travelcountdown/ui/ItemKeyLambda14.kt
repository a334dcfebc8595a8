package de.brarifen.android.travelcountdown.ui

/**
 * Maps a lazy list index to the key of the item at that index.
 */
class ItemKeyLambda14(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Index must be within items; key must give a stable value.
     */
    override fun invoke(index: Int) = key(items[index])
}
