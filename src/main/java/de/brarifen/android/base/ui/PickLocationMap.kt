package de.brarifen.android.base.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState

/**
 * Google Map that lets the user pick a location by long-pressing on the map.
 * A single marker is placed at the current [location]. When the user
 * long-presses the map, [onLocationPicked] is called with the pressed position;
 * pass the value back into [location] to move the marker.
 */
@Composable
fun PickLocationMap(
    modifier: Modifier = Modifier,
    location: LatLng,
    zoom: Float = 5f,
    onLocationPicked: (LatLng) -> Unit,
) {
    // The initializer runs only on first composition, so later changes to location or zoom never
    // move the camera; the user's own panning and zooming are kept.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(location, zoom)
    }
    GoogleMap(
        modifier = modifier,
        cameraPositionState = cameraPositionState,
        onMapLongClick = { latLng -> onLocationPicked(latLng) },
    ) {
        // A fresh MarkerState is built on each recomposition from location, so the marker always
        // follows the value passed back from onLocationPicked.
        Marker(
            state = MarkerState(position = location),
            // Returning false keeps the default marker click behaviour.
            onClick = { false },
        )
    }
}
