/*
 * Two composable lambdas. Each draws one drawable from this module's resources inside a Material
 * Icon, with an English content description for screen readers.
 */
package de.brarifen.android.podcast.fragments

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import de.brarifen.android.podcast.R

/**
 * Icons for the seek buttons of the podcast detail screen.
 */

val seekBackwardIcon = @Composable {
    Icon(
        painterResource(R.drawable.ic_fast_rewind_black_24dp),
        contentDescription = "Seek backward"
    )
}

val seekForwardIcon = @Composable {
    Icon(
        painterResource(R.drawable.ic_fast_forward_black_24dp),
        contentDescription = "Seek forward"
    )
}
