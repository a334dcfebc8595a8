package de.brarifen.android.travelcountdown.ui

/** Compose: second card callback for places; does nothing. */
internal object NoOpPlaceAction : () -> Unit {
    /**
     * Stateless singleton, so every use passes the same instance.
     */
    override fun invoke() {}
}
