/*
 * Shows the plan's travel stops as a scrolling list of cards in date order, jumping to the top
 * when the stop count changes; a tap selects the stop and opens the planner screen, while a long
 * press only selects it.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

@Composable
fun TravelStopCardList(viewModel: TravelPlannerViewModel) {
    val listState = rememberLazyListState()

    val travelStops = viewModel.travelPlan.value.travelStops

    // Jump back to the top whenever the number of stops changes
    LaunchedEffect(travelStops.size) {
        listState.scrollToItem(0)
    }

    LazyColumn(state = listState) {
        // sortedBy is stable, so stops with equal dates keep their original relative order.
        val sortedStops = viewModel.travelPlan.value.travelStops.sortedBy { it.dateAsDate() }

        items(sortedStops) { stop ->
            TravelStopCard(
                stop,
                onClick = {
                    viewModel.updatePlaceType("places")
                    viewModel.updateSelectedTravelStop(stop)
                    viewModel.navController.navigate("TravelStopPlannerScreen")
                },
                onLongClick = {
                    viewModel.updateSelectedTravelStop(stop)
                },
                viewModel
            )
        }
    }
}
