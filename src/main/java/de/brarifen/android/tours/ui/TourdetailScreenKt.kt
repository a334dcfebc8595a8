/*
 * Shows the selected tour from ToursFragmentViewModel as a header image, a card with its name and
 * description, a two-button carousel and a scrolling list of its places. Every value is read from
 * view-model state, so the screen recomposes when that state changes. The map and place screens
 * are reached through the view model's navController. The geofencing button and place analytics
 * instead cast the composition's context to BaseActivity, so this screen must be hosted by one.
 */
package de.brarifen.android.tours.ui

import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.interfaces.BaseCallback
import de.brarifen.android.geofencing.managers.RoomGeofenceManager
import de.brarifen.android.tours.R
import de.brarifen.android.tours.fragments.ToursFragmentViewModel

@Composable
fun TourdetailScreen(viewModel: ToursFragmentViewModel){
    val context = LocalContext.current
    // These three values are spread as vararg arguments into getImageUrl for the header image,
    // with the base URL taken from resources.
    val strings = arrayOf(
        stringResource(R.string.app_base_url),
        "/app/tours/",
        ".jpg"
    )

    // The list state is remembered outside the LazyColumn so the effect below can reset the scroll
    // position of the place list.
    val state = rememberLazyListState()
    val tours = viewModel.tours
    // scroll the place list back to the top when the tours change
    LaunchedEffect(tours){
        // Index 0 with offset 0 puts the first place flush at the top. The effect also runs once
        // on first composition and again whenever the tours reference changes.
        state.scrollToItem(0, 0)
    }
    Column (
        modifier= Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ){

        //region tour image
        Image(
            painter = rememberAsyncImagePainter(
                viewModel.selectedTour.value
                    ?.let { tour ->
                        tour.getImageUrl(
                            *strings
                        )
                    }
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp),
            contentScale = ContentScale.Fit
        )
        //endregion
        //region tour name and description
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth(),
            elevation = 4.dp
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The tour name is limited to one line and ellipsized, so long names cannot push
                // the description down.
                Text(
                    text = viewModel.selectedTour.value?.name.toString(),
                    modifier = Modifier
                        .padding(
                            start = 8.dp,
                            top = 8.dp,
                            end = 8.dp),
                    style = MaterialTheme.typography.h6,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(Modifier.height(4.dp))
                // The description is chosen with the view model's current locale, so a locale
                // change recomposes this text.
                Text(
                    text = viewModel.selectedTour.value?.getDescription(
                        viewModel.locale.value) .toString(),
                    modifier = Modifier
                        .padding(8.dp),
                    style = MaterialTheme.typography.body2
                )
            }
        }
        //endregion
        //region buttons
        val geofencingText = stringResource(R.string.geofencing)
        // For each place of the selected tour, a new RoomGeofenceManager is created and a geofence
        // is requested. Navigation runs right after the loop without waiting for any callback, so
        // geofences may still be pending when the geofencing screen opens. After navigateTo,
        // mCurrentFragment must be non-null or the !! throws a NullPointerException.
        val onGeofencingClick = {
            for (place in viewModel.selectedTourPlaces) {
                val manager = RoomGeofenceManager(context)
                // The callback only logs the outcome for each place; a failure does not stop the
                // other places or the navigation.
                manager.addGeofenceForPlace(place, object : BaseCallback {
                    override fun onSuccess() {
                        Log.i("MonaLisaApp", "Geofence added for " + place.name)
                    }

                    override fun onFailure() {
                        Log.e("MonaLisaApp", "Failed adding geofence for " + place.name)
                    }
                })
            }
            val activity = context as BaseActivity
            activity.navigateTo("Geofencing")
            activity.switchContent(R.id.contentMain, activity.mCurrentFragment!!, true)
        }
        val onMapClick = {
            viewModel.navController.navigate("FullscreenMapScreen")
            }
        // List order sets the carousel order, with geofencing first and the map second; both items
        // share typeId 1.
        val carouselButtons: List<ButtonCarouselItem> = listOf(
            ButtonCarouselItem(
                typeId = 1,
                icon = R.drawable.ic_notification,
                text = geofencingText,
                onClick = onGeofencingClick
            ),
            ButtonCarouselItem(
                typeId = 1,
                icon = R.drawable.ic_map_black_24dp,
                text = stringResource(R.string.map),
                onClick = onMapClick
            )
        )
        ButtonCarousel(Modifier, carouselButtons)

        //endregion
        //region place list
        Spacer(Modifier.height(4.dp))
        // Passing the shared state ties this list to the scroll reset in the LaunchedEffect above.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = state
        ) {
            // Selecting a place first stores its id in the view model, so PlaceDetailScreen can
            // read it after navigation, and then sends an analytics event through the hosting
            // BaseActivity.
            items(viewModel.selectedTourPlaces){ place ->
                PlaceCard(
                    place = place,
                    locale = viewModel.locale.value,
                    location = viewModel.location.value,
                    onPlaceSelected = { id ->
                        viewModel.updateSelectedPlaceID(id)
                        viewModel.navController.navigate("PlaceDetailScreen")
                        (context as BaseActivity).gaTrackEvent("Places", "Open", "Place: " + place.name)
                    },
                    onLongClick = {
                    }
                )
            }
        }
        //endregion
    }
}
