package de.brarifen.android.travelcountdown.ui

/**
 * Click handler that does nothing.
 */
internal object IPlaceCardListSuggested12Noop: ()-> Unit {
    override fun invoke() {
    // noop
    }
}
