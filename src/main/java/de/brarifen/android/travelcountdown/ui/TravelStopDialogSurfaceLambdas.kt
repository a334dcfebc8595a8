/*
 * Supplies a composable RowScope lambda that renders the localized remove label; as a top-level
 * val, one instance is shared by every caller.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.brarifen.android.travelcountdown.R

internal val removeLambda: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.remove),
    )
}
