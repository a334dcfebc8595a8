package de.brarifen.android.travelcountdown.ui

/** Compose: second card callback for blog posts; does nothing. */
internal object NoOpBlogpostAction : () -> Unit {
    /**
     * Stateless singleton, so every use passes the same instance.
     */
    override fun invoke() {}
}
