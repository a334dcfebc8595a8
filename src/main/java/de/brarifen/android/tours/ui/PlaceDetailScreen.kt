/*
 * Shows the details of the place held in ToursFragmentViewModel.selectedPlace and lets the user
 * act on it. PlaceDetailScreen reads that place again on each recomposition. A horizontal swipe
 * that calls selectPreviousPlace or selectNextPlace therefore redraws the image, buttons, audio
 * controls, text card, map and Street View for the new place. A LaunchedEffect copies the view
 * model's street-view flow into a local flag that decides whether the panorama card appears. The
 * navigation button passes the position to openLocationInGoogleMaps, which targets the Maps app
 * and falls back to a web URL when no app there can take the intent.
 */
package de.brarifen.android.tours.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.StreetViewPanoramaOptions
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.streetview.StreetView
import com.google.maps.android.ktx.MapsExperimentalFeature
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.interfaces.BaseCallback
import de.brarifen.android.geofencing.managers.RoomGeofenceManager
import de.brarifen.android.tours.R
import de.brarifen.android.tours.fragments.ToursFragmentViewModel
import kotlin.math.roundToInt

/**
 * The opt-in is required because the StreetView composable used below is gated behind
 * MapsExperimentalFeature.
 */
@OptIn(MapsExperimentalFeature::class)
@Composable
fun PlaceDetailScreen(viewModel: ToursFragmentViewModel) {
    val context = LocalContext.current
    // The cast fails during composition unless the screen is hosted by a BaseActivity; analytics
    // calls and fragment switching below depend on it.
    val activity = LocalActivity.current as BaseActivity
    // Combined with the "/app/places/" path and ".jpg" extension in getImageUrl to build the hero
    // image address.
    val baseUrl = stringResource(R.string.app_base_url)

    var streetViewAvailable by remember { mutableStateOf(false) }
    // Precondition: selectedPlace must be non-null whenever this screen is composed, because this
    // and every later !! read throws otherwise.
    val latLng = viewModel.selectedPlace.value!!.position
    // Keyed on the position, so a swipe to a place at another position cancels the old collection
    // and starts a new one; until the new flow emits, streetViewAvailable keeps the previous
    // place's value because the state is remembered without a key.
    LaunchedEffect(latLng) {
        viewModel.streetViewAvailable(viewModel.selectedPlace.value!!.position).collect { streetViewAvailable = it }
    }
    // Running horizontal drag distance in pixels; the offset modifier below shifts the whole
    // screen by its rounded value so the content follows the finger.
    val swipeOffset = remember { mutableFloatStateOf(0f) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .offset { IntOffset(swipeOffset.floatValue.roundToInt(), 0) }
            .pointerInput(Unit) {
                // On release, a positive total (net drag to the right) selects the previous place,
                // and zero or negative selects the next. For example, +120 then -30 totals 90, so
                // the previous place is selected. The offset is then reset to 0 so the screen
                // snaps back. Consuming each change keeps other pointer handlers from acting on
                // the same movement.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        if (swipeOffset.floatValue > 0) viewModel.selectPreviousPlace()
                        else viewModel.selectNextPlace()
                        swipeOffset.floatValue = 0f
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        swipeOffset.floatValue += dragAmount
                    }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Two items: the first holds everything from the image to the text card, the second holds
        // the map and the optional Street View.
        LazyColumn(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            // Hero image first item
            item {
                // Fixed at 180dp high and scaled to the full width, so every place's image takes
                // the same vertical space.
                Image(
                    painter = rememberAsyncImagePainter(viewModel.selectedPlace.value!!.getImageUrl(baseUrl, "/app/places/", ".jpg")),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp),
                    contentScale = ContentScale.FillWidth
                )
                // The three click handlers below read selectedPlace when tapped, not when
                // composed, so they act on whichever place is selected at tap time. The geofence
                // handler switches to the Geofencing screen straight after requesting the
                // geofence, without waiting for either callback. switchContent is given
                // mCurrentFragment as read after navigateTo has run.
                Spacer(modifier = Modifier.height(4.dp))
                // Button carousel
                val onGeofence: () -> Unit = {
                    val geofenceManager = RoomGeofenceManager(context)
                    geofenceManager.addGeofenceForPlace(viewModel.selectedPlace.value!!, object : BaseCallback {
                        // Both outcomes only log and send an analytics event; neither changes what
                        // the screen shows.
                        override fun onSuccess() {
                            Log.i("MonaLisaApp", "Geofence added for ${viewModel.selectedPlace.value!!.name}")
                            activity.gaTrackEvent("Geofencing", "Add", "Added geofence for ${viewModel.selectedPlace.value!!.name}")
                        }
                        override fun onFailure() {
                            Log.e("MonaLisaApp", "Failed adding geofence for ${viewModel.selectedPlace.value!!.name}")
                            activity.gaTrackEvent("Error", "Geofencing", "Failed to add geofence for ${viewModel.selectedPlace.value!!.name}")
                        }
                    })
                    val baseActivity = context as BaseActivity
                    baseActivity.navigateTo("Geofencing")
                    baseActivity.switchContent(R.id.contentMain, baseActivity.mCurrentFragment!!, true)
                }
                // The place name is passed as the pin label; a null or empty name makes
                // openLocationInGoogleMaps use the plain geo URI instead.
                val onNavigate: () -> Unit = {
                    val baseActivity = context as BaseActivity
                    baseActivity.gaTrackEvent("Places", "Start navigation", "Started navigation for: ${viewModel.selectedPlace.value!!.title}")
                    activity.gaTrackEvent("Places", "Start navigation", "Started navigation for: ${viewModel.selectedPlace.value!!.title}")
                    openLocationInGoogleMaps(
                        ctx = context,
                        loc = viewModel.selectedPlace.value!!.position,
                        label = viewModel.selectedPlace.value!!.name
                    )
                }
                // Evaluated at composition and fed into the enabled flag of the About button, so
                // it is false for a null or empty url.
                val hasUrl = !viewModel.selectedPlace.value!!.url.isNullOrEmpty()
                // Opens the place's url in a WebViewFragment placed into contentMain.
                val onAbout: () -> Unit = {
                    activity.gaTrackEvent("Places", "Open website", "Opening website of ${viewModel.selectedPlace.value!!.name} (${viewModel.selectedPlace.value!!.url})")
                    val baseActivity = context as BaseActivity
                    baseActivity.switchContent(R.id.contentMain, WebViewFragment.newInstance(viewModel.selectedPlace.value!!.url, true), true)
                }

                ButtonCarousel(
                    modifier = Modifier,
                    buttons = listOf(
                        ButtonCarouselItem(typeId = 1, icon = R.drawable.ic_notification, text = stringResource(R.string.geofencing), onClick = onGeofence),
                        ButtonCarouselItem(typeId = 1, icon = R.drawable.ic_navigation_black_24dp, text = stringResource(R.string.take_me_there), onClick = onNavigate),
                        ButtonCarouselItem(typeId = 1, enabled = hasUrl, icon = R.drawable.globe, text = stringResource(R.string.about), onClick = onAbout),
                    )
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Audio player controls (Compose)
                val selected = viewModel.selectedPlace.value
                // The safe call hides the controls both when no place is selected and when the
                // place has no audio; the controls use the audio view model owned by the tours
                // view model.
                if (selected?.hasAudio() == true) {
                    AudioPlayerControls(
                        modifier = Modifier.padding(8.dp),
                        viewModel = viewModel.audioPlayerViewModel
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Card(modifier = Modifier
                    .padding(4.dp)
                    .fillMaxWidth(), elevation = 4.dp) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // Kept to one line with an ellipsis so long names don't push the
                        // description down; a null name shows as empty text.
                        Text(
                            text = viewModel.selectedPlace.value!!.name ?: "",
                            modifier = Modifier
                                .padding(start = 8.dp, top = 8.dp, end = 8.dp),
                            style = MaterialTheme.typography.h6,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The description is picked using the view model's current locale value; a
                        // null result is shown as empty text.
                        val fullDescription = viewModel.selectedPlace.value!!.getDescription(viewModel.locale.value)
                        Text(
                            text = fullDescription ?: "",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.body1
                        )
                    }
                }
            }
            // Map / Streetview as separate item in the LazyColumn
            item {
                // This one position feeds the camera, the marker and the Street View options, so
                // all three show the same point.
                val position = viewModel.selectedPlace.value!!.position
                Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Card(
                        modifier = Modifier
                            .padding(4.dp)
                            .fillMaxWidth()
                            .height(400.dp),
                        elevation = 4.dp
                    ) {
                        // The camera starts centred on the place at zoom level 11, with a single
                        // marker on it.
                        GoogleMap(cameraPositionState = CameraPositionState(position = CameraPosition.fromLatLngZoom(position, 11f))) {
                            Marker(state = MarkerState(position = position))
                        }
                    }
                    // The panorama card is added only after the flow reported true for the current
                    // position.
                    if (streetViewAvailable) {
                        Card(
                            modifier = Modifier
                                .padding(4.dp)
                                .fillMaxWidth()
                                .height(400.dp),
                            elevation = 4.dp
                        ) {
                            // All gestures are disabled, so the small panorama acts as a fixed
                            // preview; a tap navigates to the "FullscreenStreetview" route through
                            // the view model's navController and records an analytics event.
                            StreetView(
                                streetViewPanoramaOptionsFactory = { StreetViewPanoramaOptions().position(position) },
                                isPanningGesturesEnabled = false,
                                isStreetNamesEnabled = false,
                                isUserNavigationEnabled = false,
                                isZoomGesturesEnabled = false,
                                onClick = {
                                    viewModel.navController.navigate("FullscreenStreetview")
                                    activity.gaTrackEvent("Places", "Streetwatch", "Started Streetview for: ${viewModel.selectedPlace.value!!.title}")
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens loc in the Google Maps app when installed, otherwise in a Maps web search; label only
 * affects the app path.
 */
fun openLocationInGoogleMaps(ctx: Context, loc: LatLng, label: String? = null) {
    // Without a label the URI just centres the map, e.g. geo:52.52,13.4.
    val uri = if (label.isNullOrEmpty()) {
        Uri.parse("geo:${loc.latitude},${loc.longitude}")
    } else {
        // With a label, the geo:0,0?q= form drops a named pin; loc 52.52,13.40 with label "Tor"
        // gives geo:0,0?q=52.52,13.4(Tor), since Double prints 13.40 as 13.4.
        Uri.parse("geo:0,0?q=${loc.latitude},${loc.longitude}(${label})")
    }

    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
        // Restricting the intent to the Maps package stops any other geo handler from being picked
        // or offered in a chooser.
        setPackage("com.google.android.apps.maps")
    }

    // A null result means no activity in that package can handle the intent, which leads to the
    // web fallback.
    if (intent.resolveActivity(ctx.packageManager) != null) {
        ctx.startActivity(intent)
    } else {
        // The web search uses only the coordinates as the query, so the label is not included on
        // this path.
        val web = Uri.parse("https://www.google.com/maps/search/?api=1&query=${loc.latitude},${loc.longitude}")
        ctx.startActivity(Intent(Intent.ACTION_VIEW, web))
    }
}
