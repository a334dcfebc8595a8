/*
 * Draws a map of the articles, one titled marker each, with the camera opening on the given
 * location at zoom 13 and moving there again whenever a new location arrives.
 */
package de.brarifen.android.wikipedia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import de.brarifen.android.wikipedia.model.Article

@Composable
fun ArticleMap(modifier: Modifier, articles: List<Article>, location: LatLng) {
    // The initializer runs only when the state is first remembered, so later location values reach
    // the camera solely through the effect below.
    val cameraPositionState = rememberCameraPositionState {
        CameraPosition.fromLatLngZoom(location, 13.0f).also { position = it }
    }

    // Re-center the camera whenever the location changes
    LaunchedEffect(location) {
        cameraPositionState.position = CameraPosition.fromLatLngZoom(location, 13.0f)
    }
    GoogleMap(modifier = modifier, cameraPositionState = cameraPositionState) {
        // Markers follow list order; an empty list shows the map alone.
        articles.forEach { article -> Marker(state = MarkerState(position = LatLng(article.lat, article.lon)), title = article.title) }
    }
}
