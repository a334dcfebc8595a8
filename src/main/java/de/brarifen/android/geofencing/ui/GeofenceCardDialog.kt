/*
 * Shows one geofence in a modal dialog: a small map with a marker at the fence centre and a circle
 * of its radius, a text block with its coordinates, distance, radius, times and optional place,
 * and buttons that call the view model. Every button first makes its view-model call and then
 * calls onClick, so the caller gets the same callback as when the dialog is dismissed. The isNew
 * flag chooses between a single add button and the radius, expiry and remove buttons.
 */
package de.brarifen.android.geofencing.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import de.brarifen.android.geofencing.fragments.GeofencingFragmentViewModel
import de.brarifen.android.geofencing.model.Fence

/**
 * A composable function that displays a dialog with information about a geofence.
 * The dialog contains a map, information about the geofence and action buttons.
 *
 * @param fence The geofence to display.
 * @param isNew Whether the geofence is new or not.
 * @param location The location the distance to the geofence is measured from.
 * @param viewModel The ViewModel for the geofencing fragment.
 * @param onClick A function to call when the dialog is dismissed or an action was taken.
 */
@Composable
fun GeofenceCardDialog(fence: Fence, isNew:Boolean=false, location: LatLng, viewModel:GeofencingFragmentViewModel, onClick:()->Unit) {
    // Dismissing by back press or by tapping outside only calls onClick and makes no view-model
    // call, so a new fence is not added this way.
    Dialog(
        onDismissRequest = {
            onClick()
        },
    ) {
        Surface(
            shape = MaterialTheme.shapes.large,
            elevation = 8.dp
        ) {
            Column(modifier=Modifier) {
                // The camera starts centred on the fence at zoom 11, and the marker and circle
                // below use the same coordinates, so the fence sits in the middle of the 200 dp
                // map.
                GoogleMap(
                    modifier = Modifier.height(200.dp),
                    cameraPositionState = CameraPositionState(
                        position = CameraPosition.fromLatLngZoom(
                            LatLng(fence.latitude, fence.longitude), 11f)
                    ),
                ) {
                    // Center
                    Marker(
                        state = MarkerState(position = LatLng(fence.latitude, fence.longitude)),
                    )
                    // Radius
                    Circle(
                        center = LatLng(fence.latitude, fence.longitude),
                        radius = fence.radius.toDouble(),
                        fillColor = Color(0x33FF0000),
                        strokeColor = Color(0xCCFF0000),
                        strokeWidth = 2f
                    )
                }
                // The spacers only add vertical gaps between the map, the info lines and the
                // buttons.
                Spacer(modifier = Modifier.height(4.dp))
                Column(modifier = Modifier.padding(4.dp)) {
                    Text(text = fence.name, style = MaterialTheme.typography.h5)
                    Spacer(modifier = Modifier.height(4.dp))
                    // The distance part comes from fence.getDistanceFrom(location), so it changes
                    // with the location passed in, while the coordinates are the fence's raw
                    // latitude and longitude.
                    Text(text="\uD83D\uDCCD "+fence.latitude.toString()+","+fence.longitude.toString()+" ("+fence.getDistanceFrom(location)+")")
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(text="Radius: ${fence.radius}m")
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(text="Added: ${fence.humanReadableTimeAdded}")
                    Text(text="Expires: ${fence.humanReadableTimeOfExpiration}")
                    Spacer(modifier = Modifier.height(4.dp))
                    // The place line appears only when hasPlaceAttached() is true, and it uses the
                    // smaller caption style.
                    if (fence.hasPlaceAttached()) Text(text = "PlaceID: ${fence.placeId} (${fence.placeType})", style = MaterialTheme.typography.caption)
                }

                // buttons
                Column(modifier = Modifier.padding(4.dp)){
                    // The radius and expiry buttons appear only when isNew is false, because both
                    // pass fence.id to the view model.
                    if (!isNew) {
                        Row(modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top) {
                            // The new radius is computed from the radius this dialog was built
                            // with, so a fence of 250 m is sent as 350 m.
                            Button(onClick = {
                                viewModel.changeFenceRadius(
                                    id = fence.id,
                                    newRadius = fence.radius + 100
                                ); onClick()
                            },
                                modifier = Modifier.weight(1.0f)) {
                                Text(text = "+100m")
                            }
                            // Both buttons use weight(1.0f), so they split the row's width equally
                            // with a 4 dp gap between them.
                            Spacer(modifier = Modifier.width(4.dp))
                            // One day in ms is added to the current duration, which the view
                            // model puts in place of the old one.
                            Button(
                                onClick = {
                                    viewModel.extendFenceExpiry(
                                        id = fence.id,
                                        newExpirationDuration = fence.expirationDuration + 24 * 60 * 60 * 1000L
                                    ); onClick()
                                },
                                modifier = Modifier.weight(1.0f)
                            ) {
                                // The added 24 * 60 * 60 * 1000L is 86,400,000 ms, so a current
                                // duration of 86,400,000 is sent as 172,800,000.
                                Text(text = "+1 more day")
                            }
                        }
                    }
                    // This row is shown in both cases and always holds exactly one full-width
                    // button, chosen by isNew.
                    Row(modifier = Modifier.padding(4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        // Adding hands the whole Fence object to the view model, while removing
                        // below passes only its id.
                        if (isNew) {
                            // Display "add fence" button
                            Button(onClick = {
                                viewModel.addGeofence(fence); onClick()
                            }, modifier = Modifier.fillMaxWidth()) {
                                Text(text = "Add this fence")
                            }
                        } else {
                            // Display "remove fence" button
                            Button(onClick = {
                                viewModel.removeGeofence(fence.id); onClick()
                            }, modifier = Modifier.fillMaxWidth()) {
                                // Removal goes by fence.id alone, and onClick is called right
                                // after the request, without waiting for any result from the view
                                // model.
                                Text(text = "Remove this fence")
                            }
                        }
                    }
                }
            }
        }
    }
}
