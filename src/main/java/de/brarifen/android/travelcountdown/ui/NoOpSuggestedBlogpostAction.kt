/*
 * Shared long-press handler for suggested blog post cards, with no effect.
 */
package de.brarifen.android.travelcountdown.ui

/**
 * Click handler that does nothing.
 */
internal object NoOpSuggestedBlogpostAction: ()-> Unit {
    override fun invoke() {
    // noop
    }
}
