/*
 * Shows a map on which the user picks a search center. A tap stores the new location and refreshes
 * the nearby hotel count. The marker and a circle of the search radius are then redrawn from that
 * state.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState

@Composable
fun PickLocationMap(modifier: Modifier, viewModel: BookingHotelSearchViewModel) {
    // The initializer runs only on first composition, so the camera starts at the stored location
    // at zoom 5 and does not follow later taps.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(
            viewModel.location.value,
            5f
        )
    }
    GoogleMap(
        modifier = modifier,
        cameraPositionState = cameraPositionState,
        onMapClick = {
            viewModel.updateLocation(it)
            viewModel.updateNearbyHotelCount()
        },
    ) {
        val marker = MarkerState(viewModel.location.value)
        Marker(
            state = marker,
            onClick = {
                return@Marker false
            }
        )

        val center = viewModel.location.value
        // The radius is in km and the Circle needs metres, so a radius of 25 gives 25000 m.
        val radius = viewModel.hotelSearch.value.radius.toDouble() * 1000   //  km ---> m
        Circle(
            center = center,
            fillColor = Color(0x300000FF),
            radius = radius,
            strokeColor = Color(0xFFFF0000),
            strokeWidth = 2f
        )
    }
}
