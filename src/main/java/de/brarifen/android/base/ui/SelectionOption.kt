package de.brarifen.android.base.ui

import androidx.compose.ui.graphics.painter.Painter

/**
 * A single selectable option.
 *
 * @param id identifier for the option
 * @param icon icon shown for the option
 * @param label display label of the option
 */
data class SelectionOption(val id: String, val icon: Painter, val label: String)
