/*
 * Generic content type function that returns null for any item, shared through one instance.
 */
package de.brarifen.android.travelcountdown.ui

/** Content type lambda that yields null for every item. */
class SuggestedHotelContentType<T : Any?> : (T) -> Nothing? {
    override fun invoke(item: T): Nothing? = null

    /**
     * One shared instance serves every type parameter, since invoke ignores its argument.
     */
    companion object {
        /**
         * JvmField exposes INSTANCE to Java as a plain static field, without a getter.
         */
        @JvmField
        val INSTANCE = SuggestedHotelContentType<Any?>()
    }
}
