/*
 * Shows a map centred on the view model's location, with a marker there. A long press stores the
 * pressed point, starts a weather fetch for it and then calls onLocationPicked, in that order. The
 * camera position survives configuration changes through rememberSaveable. The zoom of 5 applies
 * only when the state is first created.
 */
package de.brarifen.android.weather.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import de.brarifen.android.weather.fragments.WeatherViewModel

@Composable
fun PickLocationMap(
    modifier: Modifier = Modifier,
    viewModel: WeatherViewModel,
    onLocationPicked: () -> Unit
) {
    val state = rememberSaveable(saver = CameraPositionState.Saver) {
        CameraPositionState().apply {
            position = CameraPosition.fromLatLngZoom(viewModel.location.value, 5f)
        }
    }

    // Keyed on viewModel and the callback, so the lambda is rebuilt only when either changes.
    val onMapLongClick = remember(viewModel, onLocationPicked) {
        { latLng: LatLng ->
            viewModel.updateLocation(latLng)
            viewModel.fetchWeatherForLocation()
            onLocationPicked()
        }
    }

    GoogleMap(
        modifier = modifier,
        cameraPositionState = state,
        onMapLongClick = onMapLongClick
    ) {
        // Returning false from onClick leaves the map's default marker click behaviour in place.
        Marker(
            state = MarkerState(position = viewModel.location.value),
            onClick = { false }
        )
    }
}
