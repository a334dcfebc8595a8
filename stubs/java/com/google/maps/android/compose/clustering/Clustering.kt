// Stand-in for `Clustering` of com.google.maps.android:maps-compose-utils, which can't be resolved
// here (its POM imports a compose-bom that is not served). It holds only what tours' IPlaceMap
// calls: the items are grouped with android-maps-utils' distance-based algorithm at the camera's
// zoom; a lone item gets a marker with the item's content and info window, a group one marker with
// its size that hands clicks to onClusterClick.
package com.google.maps.android.compose.clustering

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.maps.android.compose.GoogleMapComposable
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.currentCameraPositionState
import com.google.maps.android.compose.rememberUpdatedMarkerState

@Composable
@GoogleMapComposable
fun <T : ClusterItem> Clustering(
    items: Collection<T>,
    onClusterClick: (Cluster<T>) -> Boolean,
    onClusterItemInfoWindowClick: (T) -> Unit,
    clusterItemContent: @Composable (T) -> Unit,
) {
    val zoom = currentCameraPositionState.position.zoom.toInt()
    val clusters = remember(items, zoom) {
        NonHierarchicalDistanceBasedAlgorithm<T>().apply { addItems(items) }.getClusters(zoom.toFloat())
    }
    clusters.forEach { cluster ->
        key(cluster.position, cluster.size) {
            // Here every group of two or more becomes one marker, whereas the library's default
            // renderer draws groups of fewer than four as separate items.
            if (cluster.size == 1) {
                val item = cluster.items.first()
                MarkerComposable(
                    item,
                    state = rememberUpdatedMarkerState(item.position),
                    title = item.title,
                    snippet = item.snippet,
                    onInfoWindowClick = { onClusterItemInfoWindowClick(item) },
                ) { clusterItemContent(item) }
            } else {
                // This is a default pin with the size only as its title, where the library draws a
                // circle icon that shows the size.
                Marker(
                    state = rememberUpdatedMarkerState(cluster.position),
                    title = cluster.size.toString(),
                    onClick = { onClusterClick(cluster) },
                )
            }
        }
    }
}
