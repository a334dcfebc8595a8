package de.brarifen.android.tours.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.clustering.Clustering
import com.google.maps.android.compose.rememberCameraPositionState

import de.brarifen.android.base.model.IPlace
import de.brarifen.android.tours.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun IPlaceMap(
    modifier: Modifier, places: List<IPlace>, location: LatLngBounds,
    onInfowindowClick: (IPlace) -> Unit,
) {
    // The default zoom level
    val defaultZoom = 5f

    val state = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(location.center, defaultZoom)
    }
    // Camera animations started by cluster clicks run in this scope and are cancelled when the map
    // leaves the composition.
    val scope = rememberCoroutineScope()

    // The remember block above only runs on first composition, so this effect re-centres the
    // camera whenever a new location arrives, resetting to the default zoom and discarding any pan
    // or zoom the user made.
    LaunchedEffect(location) {
        state.position = CameraPosition.fromLatLngZoom(location.center, defaultZoom)
    }

    GoogleMap(
        modifier = modifier,
        cameraPositionState = state
    ) {
        Clustering(
            items = places, onClusterClick = { cluster -> zoomToCluster(scope, state, cluster) },
            onClusterItemInfoWindowClick = { place -> onInfowindowClick(place) },
            clusterItemContent = { IPlaceMarker() })
    }
}

/**
 * Fits the camera to every item of the clicked cluster, keeping the padding in pixels on each
 * side.
 */
private fun zoomToCluster(
    scope: CoroutineScope, state: CameraPositionState,
    cluster: Cluster<IPlace>,
): Boolean {
    // The default padding to place the bounds within
    val defaultPadding = 100

    // Build the bounds out of the cluster items
    val bounds = LatLngBounds.builder().apply {
        // LatLngBounds.Builder.build() throws if no position was included, so at least one cluster
        // item is needed here.
        cluster.items.forEach { place -> include(place.position) }
    }.build()

    // Launch a coroutine in the scope remembered by the map composition
    scope.launch {
        // Generate a camera update to place the bounds within a certain padding
        val update = CameraUpdateFactory.newLatLngBounds(bounds, defaultPadding)
        // Actually animate the state to move to the bounds
        state.animate(update)
    }
    // Consume the click to prevent the default behaviour
    return true
}

@Composable
internal fun IPlaceMarker() {
    Image(
        painter = painterResource(R.drawable.ic_pointer), null,
        modifier = Modifier.size(64.dp),
    )
}
