/*
 * Shows a confirmation dialog with a fixed map of the view model's selected location, and posts a
 * sighting for that location when the user confirms. The composable reads the selected location,
 * user and selected sighting from AuroraViewModel. The confirm button calls reportSighting, which
 * builds the sighting and gives the backend manager two callbacks: one adds the sighting to the
 * view model on success, the other removes it on failure. Dismissing the dialog and both buttons
 * all end by calling onClick, which leaves closing the dialog to the caller. selectedLocation must
 * hold a LatLng while this is shown, because every read of it is cast.
 */
package de.brarifen.android.aurora.ui

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.fragments.AuroraViewModel
import de.brarifen.android.aurora.managers.BackendManager
import de.brarifen.android.aurora.model.AuroraSighting

@Composable
fun AuroraReportCard(viewModel: AuroraViewModel, onClick: () -> Unit) {
    // stringResource is composable, so the URL is resolved here during composition and captured by
    // the button's click lambda, which cannot call it.
    val backendBaseUrl = stringResource(R.string.backend_base_url)

    Dialog(onDismissRequest = { onClick() }) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column {
                // remember has no keys, so the camera is placed once at zoom 11 for as long as
                // this composition lives. A later change to selectedLocation does not move it.
                val cameraPositionState = remember {
                    CameraPositionState(
                        position = CameraPosition.fromLatLngZoom(
                            LatLng(
                                (viewModel.selectedLocation.value as LatLng).latitude,
                                (viewModel.selectedLocation.value as LatLng).longitude,
                            ),
                            11f,
                        )
                    )
                }
                // The toolbar, scroll gestures and zoom controls are switched off, which keeps the
                // view on the reported point. Other gestures keep their defaults.
                GoogleMap(
                    modifier = Modifier.height(200.dp),
                    cameraPositionState = cameraPositionState,
                    uiSettings = MapUiSettings(
                        mapToolbarEnabled = false,
                        scrollGesturesEnabled = false,
                        zoomControlsEnabled = false,
                    ),
                ) {
                    // The marker state is also remembered without keys, so the pin stays at the
                    // location read on first composition.
                    Marker(
                        state = remember {
                            MarkerState(
                                position = LatLng(
                                    (viewModel.selectedLocation.value as LatLng).latitude,
                                    (viewModel.selectedLocation.value as LatLng).longitude,
                                ),
                            )
                        },
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))
                Column(modifier= Modifier.fillMaxWidth(),
                    horizontalAlignment=Alignment.CenterHorizontally){


                    Text(
                        text = stringResource(R.string.are_you_sure), style = MaterialTheme.typography.headlineLarge
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = stringResource(R.string.aurora_sighting_report_description),
                        modifier = Modifier
                            .padding(4.dp),
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))
                Column(modifier = Modifier.padding(4.dp)) {
                    Column(modifier = Modifier.padding(4.dp)) {
                        // Each click creates a new BackendManager from the captured base URL. The
                        // sighting that reportSighting returns is discarded, and onClick runs as
                        // soon as the call returns.
                        Button(
                            onClick = {
                                reportSighting(BackendManager(backendBaseUrl), viewModel)
                                onClick()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(id = R.color.colorAccent)
                            ),
                        ) {
                            Text(
                                text = stringResource(R.string.aurora_sighting_visible_yes),
                            )
                        }
                        // This button only closes the dialog. It is disabled when the current user
                        // already appears as a key in the selected sighting's downvotes map.
                        Button(
                            onClick = { onClick() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !viewModel.selectedSighting.value.downvotes.containsKey(viewModel.user),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Red
                            ),
                        ) {
                            Text(
                                text = stringResource(R.string.aurora_sighting_visible_no),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The default arguments read selectedLocation at call time, so callers may pass other coordinates
 * instead. The sighting is returned without waiting for the backend's answer.
 */
private fun reportSighting(
    manager: BackendManager,
    model: AuroraViewModel,
    latitude: Double = (model.selectedLocation.value as LatLng).latitude,
    longitude: Double = (model.selectedLocation.value as LatLng).longitude,
): AuroraSighting {
    val sighting = AuroraSighting(
        user = model.user,
        latitude = latitude,
        longitude = longitude,
    )
    // Both callbacks act on this same sighting instance. Success adds it to the view model's list,
    // and failure calls removeSightings to take it off the screen.
    manager.postSighting(sighting,
        {
            Log.d("MonaLisaApp", "Successfully reported aurora sighting: $it")
            model.addSightings(listOf(sighting))
        },
        {
            Log.e("MonaLisaApp", "Failure reporting sighting, removing from screen", it)
            model.removeSightings(listOf(sighting))
        },
    )
    return sighting
}
