package de.brarifen.android.travelcountdown.ui

/** Compose: second card callback for hotels; does nothing. */
internal object NoOpHotelAction : () -> Unit {
    /**
     * Stateless singleton, so every use passes the same instance.
     */
    override fun invoke() {}
}
