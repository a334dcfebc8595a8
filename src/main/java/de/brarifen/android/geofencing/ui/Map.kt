/*
 * Draws a Google Map with a blue marker and a translucent red circle for each fence, and reports
 * long-pressed positions through onLocationPicked. The camera starts centred on location at zoom
 * 5.
 */
package de.brarifen.android.geofencing.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState

import de.brarifen.android.geofencing.model.Fence

@Composable
fun Map(modifier: Modifier, fences : List<Fence>, location: LatLng, onLocationPicked: (LatLng) -> Unit) {
	// The camera state is remembered, so a later change of location does not move the camera; only
	// the first value is used.
	val cameraPositionState = rememberCameraPositionState {
		position = CameraPosition.fromLatLngZoom(location, 5.0f)
	}

	GoogleMap(
		modifier = modifier ,
		cameraPositionState = cameraPositionState,
		onMapLongClick = onLocationPicked
	) {
		fences.forEach { fence ->
			Marker(
				state = MarkerState(position = LatLng(fence.latitude, fence.longitude)),
				title = fence.id,
				snippet = "${fence.id}",
				icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE),
				onInfoWindowClick = {}
			)
			Circle(
				center = LatLng(fence.latitude, fence.longitude),
				radius = fence.radius.toDouble(),
				strokeColor = Color(0xCCFF0000),
				fillColor = Color(0x33FF0000),
				strokeWidth = 2f
			)
		}
	}
}
