/*
 * Holds shared composable lambdas that draw the seek backward and seek forward icons for the audio
 * player controls, each with a spoken content description.
 */
package de.brarifen.android.tours.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import de.brarifen.android.tours.R

/**
 * Composable singletons for AudioPlayerControls component.
 */
public object ComposableSingletonsAudioPlayerControlsKt {
    /**
     * Rewind icon, labelled "Seek backward".
     */
    internal val seekBackwardIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_fast_rewind_black_24dp), contentDescription = "Seek backward")
    }

    /**
     * Fast-forward icon, labelled "Seek forward".
     */
    internal val seekForwardIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_fast_forward_black_24dp), contentDescription = "Seek forward")
    }
}
