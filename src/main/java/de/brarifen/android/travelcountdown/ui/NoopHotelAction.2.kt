package de.brarifen.android.travelcountdown.ui

/** No-op hotel action. */
internal object NoopHotelAction : () -> Unit {
    /**
     * Does nothing; the card's colour toggle has no effect here.
     */
    override fun invoke() = Unit
}
