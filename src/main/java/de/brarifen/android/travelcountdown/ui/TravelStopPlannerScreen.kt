/*
 * Shows the selected stop's name, then a tab row with one tab per kind, then the stop's items of
 * that kind and, under a suggestions caption, the suggestions for it. Tabs write the kind into the
 * view model through updatePlaceType. The tab highlight and both lists read it back from
 * placeType, so one tap switches all three.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Plans the selected stop: per kind, the items on the stop (a tap removes one) and the suggestions
 * within its radius (a tap adds one). An unknown place type shows places, as the lists do.
 */
@Composable
fun TravelStopPlannerScreen(viewModel: TravelPlannerViewModel) {
    // Each pair links a place type string held by the view model to its tab label resource. The
    // list order sets the tab order, with places first.
    val kinds = listOf("places" to R.string.places, "hotels" to R.string.hotels,
        "blogposts" to R.string.blogposts, "experiences" to R.string.experiences)
    Column {
        Text(viewModel.selectedTravelStop.value.name, Modifier.padding(8.dp), style = MaterialTheme.typography.h6)
        TabRow(
            selectedTabIndex = kinds.indexOfFirst { it.first == viewModel.placeType.value }.coerceAtLeast(0),
            backgroundColor = colorResource(R.color.colorPrimary)
        ) {
            // Each tab's selected flag compares the type directly, so with an unknown type no tab
            // reports itself selected.
            kinds.forEach { (type, label) ->
                Tab(selected = viewModel.placeType.value == type, onClick = { viewModel.updatePlaceType(type) },
                    text = { Text(stringResource(label)) })
            }
        }
        // The two boxes have equal weight, so they split the height left after the name, tabs and
        // caption evenly between the lists.
        Box(Modifier.weight(1f)) { IPlaceCardListSelected(viewModel) }
        Text(stringResource(R.string.suggestions), Modifier.padding(8.dp), style = MaterialTheme.typography.subtitle1)
        Box(Modifier.weight(1f)) { IPlaceCardListSuggested(viewModel) }
    }
}
