/*
 * One shared instance serves every caller, so no new function object is created per use.
 */
package de.brarifen.android.travelcountdown.ui

/**
 * Content type function that ignores its item and always returns null.
 */
internal object BlogpostContentType: (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
