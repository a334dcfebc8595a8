/*
 * Draws a Google Map of aurora sightings from the view model, with one overlay card chosen by a
 * single string state. Map taps (admins only) and the add button store a location and open the
 * report card. Marker taps and info-window taps store the sighting and open the sighting card.
 * Closing either card refreshes the sightings and clears the state. A forecast box and the add
 * button sit above the map, and the button is only active when reporting is allowed.
 */
package de.brarifen.android.aurora.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.fragments.AuroraViewModel
import de.brarifen.android.base.util.GeoUtil

@Composable
fun AuroraMapScreen(modifier: Modifier = Modifier, viewModel: AuroraViewModel) {
    // An empty string means no card. Because one value holds the choice, at most one card shows at
    // a time, and setting it recomposes the Box.
    val card = remember {
        mutableStateOf("")
    }

    // This block runs only when the camera state is first created, so later changes to location do
    // not move the camera. It opens at zoom 5.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(viewModel.location.value, 5f)
    }
    val mapUiSettings = remember {
        MapUiSettings(
            mapToolbarEnabled = false,
            zoomControlsEnabled = false,
        )
    }
    val accentColor = colorResource(R.color.colorAccent)

    Box(modifier = modifier) {
        GoogleMap(
            cameraPositionState = cameraPositionState,
            uiSettings = mapUiSettings,
            onMapClick = remember(viewModel) {
                { location: LatLng ->
                    if(viewModel.isAdmin) {
                        // The location is stored before the card is switched, so the report card
                        // can read the tapped point.
                        viewModel.updateSelectedLocation(location)
                        card.value = "AuroraReportCard"
                    }
                }
            },
        ) {
            // One marker is built per sighting each time this content recomposes.
            viewModel.sightings.forEach { sighting ->
                val markerState = MarkerState(position = sighting.latLng)

                val title = stringResource(R.string.aurora_sighting)
                // The hue in degrees is chosen by the sign of the vote total: 0 gives 240, 3 gives
                // 120 and -2 gives 330.
                val color = if(sighting.votes() == 0) {
                    BitmapDescriptorFactory.defaultMarker(240.0f)
                } else if(sighting.votes() > 0) {
                    BitmapDescriptorFactory.defaultMarker(120.0f)
                } else {
                    BitmapDescriptorFactory.defaultMarker(330.0f)
                }
                val onMarkerClicked = remember(viewModel, sighting) {
                    { _: Marker ->
                        viewModel.updateSelectedSighting(sighting)
                        card.value = "AuroraSightingCard"
                        // Returning true consumes the click, so the map skips its default marker
                        // handling.
                        true
                    }
                }
                val onInfoWindowClicked = remember(viewModel, sighting) {
                    { _: Marker ->
                        viewModel.updateSelectedSighting(sighting)
                        card.value = "AuroraSightingCard"
                    }
                }

                Marker(
                    state = markerState,
                    title = title,
                    icon = color,
                    onClick = onMarkerClicked,
                    onInfoWindowClick = onInfoWindowClicked,
                )
            }
        }
        if(card.value == "AuroraSightingCard") {
            // The dismiss callback refreshes sightings first, then clears the card so it is gone
            // on the next recomposition.
            AuroraSightingCard(viewModel,  remember(viewModel) {
                {
                    viewModel.refreshSightings()
                    card.value = ""
                }
            })
        }
        if(card.value == "AuroraReportCard") {
            // This dismiss callback works the same way as the one for the sighting card.
            AuroraReportCard(viewModel, remember(viewModel) {
                {
                    viewModel.refreshSightings()
                    card.value = ""
                }
            })
        }

        // Later Box children draw on top, so the forecast box stays visible over the map and any
        // card.
        ForecastInfoBox(modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(32.dp), viewModel = viewModel)

        // The && binds tighter than ||, so an admin can always report. Others need a location in
        // the country and nighttime; outside the country it is false even at night.
        val showReportSighting =
            GeoUtil().checkIfLocationIsInCountry(viewModel.location.value) && viewModel.nighttime.value || viewModel.isAdmin

        // When reporting is not allowed, the button stays visible and grey, but its click does
        // nothing.
        FloatingActionButton(onClick = if(showReportSighting) remember(viewModel) {
            {
                // The button reports at the current location, not at a tapped point.
                viewModel.updateSelectedLocation(viewModel.location.value)

                card.value = "AuroraReportCard"
            }
        } else remember {
            { }
        }, modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(32.dp), containerColor = if(showReportSighting) accentColor else Color.LightGray
        ) {
            Icon(Icons.Default.Add, contentDescription = stringResource(R.string.aurora_report_sighting_at_location))
        }
    }
}
