package de.brarifen.android.travelcountdown.ui

/** Compose: second card callback for experiences; does nothing. */
internal object NoOpExperienceAction : () -> Unit {
    /**
     * Stateless singleton, so every use passes the same instance.
     */
    override fun invoke() {}
}
