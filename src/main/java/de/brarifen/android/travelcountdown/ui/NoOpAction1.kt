package de.brarifen.android.travelcountdown.ui

/** Compose: second card callback of the first section; does nothing. */
internal object NoOpAction1 : () -> Unit {
    /**
     * Stateless singleton, so every use passes the same instance.
     */
    override fun invoke() {}
}
