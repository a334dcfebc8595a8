/*
 * Shows the tour list from the view model and turns a tap on a tour into selection, navigation and
 * a tracking event. Tours and places are collected through observeAsState starting from empty
 * lists, so the list renders empty until the LiveData delivers values.
 */
package de.brarifen.android.tours.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.tours.fragments.ToursFragmentViewModel

@Composable
fun TourlistScreen (viewModel: ToursFragmentViewModel) {
    // The cast throws ClassCastException if the hosting activity is not a BaseActivity, which is
    // needed here for gaTrackEvent.
    val activity = LocalActivity.current as BaseActivity
    val tours by viewModel.tours.observeAsState(emptyList())
    val places by viewModel.places.observeAsState(emptyList())
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val locale = viewModel.locale.value
        val location = viewModel.location.value
        // Remembered per viewModel and activity, so TourList receives the same lambda instance
        // across recompositions.
        val onTourClick = remember(viewModel, activity) {
            { tourId: Long ->
                viewModel.updateSelectedTourID(tourId)
                viewModel.navController.navigate("TourdetailScreen")
                // Placed after updateSelectedTourID, so the name is read from selectedTour only
                // once the new id has been handed to the view model.
                activity.gaTrackEvent("Tours", "Open", "Tour: ${viewModel.selectedTour.value.name}")
            }
        }
        TourList(
            modifier = Modifier.fillMaxWidth().weight(1f),
            locale = locale,
            tours = tours,
            location = location,
            onTourSelected = onTourClick
        )
    }
}
