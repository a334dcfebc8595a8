/*
 * Holds one shared composable lambda that draws the icon labelled "Stop" for the main map screen.
 */
package de.brarifen.android.tours.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import de.brarifen.android.tours.R

/**
 * Composable singletons for MapFragmentMainScreen component.
 */
public object ComposableSingletonsMapFragmentMainScreenKt {
    /**
     * Created once and reused, not rebuilt on each recomposition.
     */
    internal val stopIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_fast_forward_black_24dp), contentDescription = "Stop")
    }
}
