/*
 * A single shared callback that does nothing when invoked.
 */
package de.brarifen.android.travelcountdown.ui

internal object IPlaceCardListSuggested15Noop: ()-> Unit {
    override fun invoke() {
    // noop
    }
}
