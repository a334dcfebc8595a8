/*
 * Supplies one composable lambda with a RowScope receiver that renders the localized
 * not-sure-about-trip-start text in any slot expecting RowScope content.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.brarifen.android.travelcountdown.R

internal val notSureAboutTripStartLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.not_sure_about_trip_start))
}
