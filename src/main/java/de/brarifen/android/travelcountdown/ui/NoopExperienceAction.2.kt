package de.brarifen.android.travelcountdown.ui

/** No-op experience action. */
internal object NoopExperienceAction : () -> Unit {
    /**
     * Does nothing; the card's colour toggle has no effect here.
     */
    override fun invoke() = Unit
}
