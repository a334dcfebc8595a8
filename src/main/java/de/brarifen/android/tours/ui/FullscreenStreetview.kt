/*
 * Shows a full-screen Street View panorama at the given location, with panning, zoom, street names
 * and user navigation all enabled.
 */
package de.brarifen.android.tours.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.google.android.gms.maps.StreetViewPanoramaOptions
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.streetview.StreetView
import com.google.maps.android.ktx.MapsExperimentalFeature

/**
 * The StreetView composable is marked experimental, so this opt-in is required.
 */
@OptIn(MapsExperimentalFeature::class)
@Composable
public fun FullscreenStreetview(location: LatLng) {
    // The options factory is rebuilt only when the location changes.
    val streetViewPanoramaOptions = remember(location) {
        { StreetViewPanoramaOptions().position(location) }
    }

    StreetView(
        streetViewPanoramaOptionsFactory = streetViewPanoramaOptions,
        isPanningGesturesEnabled = true,
        isStreetNamesEnabled = true,
        isUserNavigationEnabled = true,
        isZoomGesturesEnabled = true,
    )
}
