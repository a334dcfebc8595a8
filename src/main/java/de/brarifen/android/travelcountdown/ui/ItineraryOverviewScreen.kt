/*
 * Builds the itinerary screen: a map fills the top, and below it sits either the list of saved
 * stops or, while planning is on, a place list with a button that turns the current map location
 * and selected region into a new stop. Both halves read their state directly from
 * TravelPlannerViewModel, so the lower pane switches whenever planning.value changes. Pressing
 * back, or adding a stop, sends the travel plan to the backend.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelStop

@Composable
fun ItineraryOverviewScreen(viewModel: TravelPlannerViewModel) {
    Column {
        PickLocationMap(modifier = Modifier
            .weight(1f)
            .fillMaxWidth(), viewModel)
        Spacer(modifier = Modifier.height(8.dp))
        // Whichever pane is shown also takes weight 1f, so it and the map split the height left
        // over after the 8dp spacer evenly.
        if (viewModel.planning.value) {
            RegionsAndButtons(viewModel, Modifier
                .weight(1f)
                .fillMaxWidth())
        } else {
            Regions(viewModel, Modifier
                .weight(1f)
                .fillMaxWidth())
        }
    }
    // The plan is saved before popping the back stack, so changes made on this screen reach the
    // backend even if the add button is never pressed.
    BackHandler(enabled = true) {
        viewModel.updateTravelplanInBackend()
        viewModel.navController.popBackStack()
    }
}

@Composable
fun Regions(viewModel: TravelPlannerViewModel, modifier: Modifier) {
    Column(modifier = modifier) {
        // With at least one stop, the hint invites tapping a place; with none, it explains how to
        // pick a first one.
        val text = if (viewModel.travelPlan.value.travelStops.size > 0) {
            stringResource(R.string.tap_a_place_to_create_a_plan)
        } else {stringResource(R.string.long_tap_on_the_map_to_select_a_place_or_choose_one_from_the_list_to_add_as_a_stop_to_your_itinerary)}
        Text(text = text)
        Spacer(modifier = Modifier.height(8.dp))
        Box (
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
            ) {
                TravelStopCardList(viewModel = viewModel)
            }
    }
}

@Composable
fun RegionsAndButtons(viewModel: TravelPlannerViewModel, modifier: Modifier) {
    Column(modifier = modifier) {
        Box (
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart) {
            SimplePlaceCardList(viewModel)
        }
        Spacer(modifier = Modifier.height(8.dp))
        Column {
            Button(
                onClick = {
                    val stopRadius = if (viewModel.selectedRegion.value.radius == 0) {
                        20000
                    } else {
                        viewModel.selectedRegion.value.radius
                    }
                    val stopName = if (viewModel.selectedRegion.value.name == null || viewModel.selectedRegion.value.name == "") {
                        "Custom stop"
                    } else {
                        viewModel.selectedRegion.value.name
                    }
                    val coordinates = LatLng(viewModel.location.value.latitude, viewModel.location.value.longitude) //maps coordinates expect latitude, longitude
                    viewModel.addStopToTravelPlan(TravelStop(coordinates, stopName, radius = stopRadius))
                    viewModel.resetSelectedRegion()
                    viewModel.resetLocation()
                    viewModel.togglePlanning()
                    viewModel.updateTravelplanInBackend()
                },
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.colorAccent)),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp)
            ){
                // An empty name shows the custom-location label; otherwise the region name is
                // filled into the add-as-stop string.
                if (viewModel.selectedRegion.value.name != "") {
                    Text(text = stringResource(R.string.add_as_stop, viewModel.selectedRegion.value.name))
                } else {
                    Text(text = stringResource(R.string.add_custom_location_as_stop))
                }

            }
        }
    }
}
