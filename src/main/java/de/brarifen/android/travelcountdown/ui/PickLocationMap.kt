/*
 * Shows a map where a long press stores the pressed point as the view model's location and turns
 * planning mode on. Each travel stop gets a red marker and circle, and while planning is on the
 * picked point gets a blue marker and circle. Tapping a stop's info window selects that stop and
 * navigates through the view model's nav controller, so MainScreen must have set that controller
 * first.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

@Composable
fun PickLocationMap(
    modifier: Modifier,
    viewModel: TravelPlannerViewModel
) {
    // Being remembered, the camera starts at the location at zoom 5, and later location changes do
    // not move it.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(viewModel.location.value, 5f)
    }
    GoogleMap(
        modifier = modifier,
        cameraPositionState = cameraPositionState,
        onMapLongClick = {
            if (viewModel.planning.value) {
                // Both branches set the location and clear the region; only the other branch
                // toggles, so repeated long presses move the pick without leaving planning.
                viewModel.updateLocation(it)
                viewModel.resetSelectedRegion()
            } else {
                viewModel.updateLocation(it)
                viewModel.resetSelectedRegion()
                viewModel.togglePlanning()
            }
        },
    ) {
        for (travelStop in viewModel.travelPlan.value.travelStops) {
            Marker(
                state = MarkerState(position = travelStop.location),
                title = travelStop.name,
                snippet = "Plan your day in ${travelStop.name}",
                onInfoWindowClick = {
                    viewModel.updateSelectedTravelStop(travelStop)
                    viewModel.navController.navigate("TravelStopPlannerScreen")
                },
            )
            // The stop's radius is converted to Double and drawn in meters.
            Circle(
                center = travelStop.location,
                radius = travelStop.radius.toDouble(),
                strokeWidth = 2f,
                fillColor = Color(0x33FF0000),
                strokeColor = Color(0xCCFF0000)
            )
        }
        if (viewModel.planning.value) {
            Marker(
                state = MarkerState(position = viewModel.location.value), // initial value
                draggable = true,
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)
            )
            // The pending pick always uses a fixed 10000 m radius, whatever the stops use.
            Circle(
                center = viewModel.location.value,
                radius = 10000.0,
                strokeWidth = 2f,
                fillColor = Color(0x330000FF),
                strokeColor = Color(0xCC0000FF)
            )
        }
    }
}
