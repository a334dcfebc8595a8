/*
 * Shared long-press handler for suggested place cards, with no effect.
 */
package de.brarifen.android.travelcountdown.ui

/**
 * Click handler that does nothing.
 */
internal object NoOpSuggestedPlaceAction: ()-> Unit {
    override fun invoke() {
    // noop
    }
}
