package de.brarifen.android.travelcountdown.ui

/**
 * Click handler that does nothing.
 */
internal object IPlaceCardListSuggested3Noop: ()-> Unit {
    override fun invoke() {
    // noop
    }
}
