/*
 * Describes one carousel button; every field has a default, so callers pass only what differs.
 */
package de.brarifen.android.tours.ui

data class ButtonCarouselItem(
    val typeId: Int = 0,
    val enabled: Boolean = true,
    val icon: Int = 0,
    val text: String = "",
    val onClick: () -> Unit = { }
)
