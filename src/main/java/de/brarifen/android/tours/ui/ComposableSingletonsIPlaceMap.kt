package de.brarifen.android.tours.ui

import androidx.compose.runtime.Composable

import de.brarifen.android.base.model.IPlace

/**
 * ## Overview
 * Composable singleton for custom marker content in IPlaceMap.
 *
 * ## Features
 * - Provides default custom marker content for place markers
 *
 * @see IPlaceMap
 * @see IPlaceMarker
 */
public object ComposableSingletonsIPlaceMapKt {
    /**
     * The place argument is ignored, so every place gets the same default marker.
     */
    internal val markerContent: @Composable (IPlace) -> Unit = { _ ->
        IPlaceMarker()
    }
}
