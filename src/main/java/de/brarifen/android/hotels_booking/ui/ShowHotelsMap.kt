/*
 * Plots one marker per hotel from the view model, with its title and description shown in the info
 * window. Tapping that window stores the hotel as selected and navigates to the detail route. The
 * camera starts once at the stored location at zoom 5 and is not moved when the hotels change.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState

@Composable
fun ShowHotelsMap(modifier: Modifier, viewModel: BookingHotelSearchViewModel) {
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(
            viewModel.location.value,
            5f
        )
    }
    GoogleMap(
        modifier = modifier,
        cameraPositionState = cameraPositionState
    ) {
        // The markers are rebuilt from viewModel.hotels on each recomposition of the map content.
        for (hotel in viewModel.hotels) {
            val markerState = MarkerState(hotel.position)
            val title = hotel.title
            // A null description gives an empty snippet.
            val snippet = hotel.description ?: ""
            Marker(
                state = markerState,
                title = title,
                snippet = snippet,
                onInfoWindowClick = {
                    viewModel.updateSelectedHotel(hotel)
                    viewModel.navController.navigate("HotelDetailScreen")
                }
            )
        }
    }
}
