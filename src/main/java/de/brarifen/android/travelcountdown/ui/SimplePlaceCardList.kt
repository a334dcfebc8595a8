/*
 * Lists the regions the view model reports as close, one full-width card each with the region name
 * as a heading. The card whose region equals the view model's selectedRegion is drawn in the
 * accent colour and the rest in white. A tap writes the region into the view model in two steps,
 * selection first and location second, and the highlight is worked out again from selectedRegion
 * on each composition.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * The regions closest to the picked location; a tap selects one as the new stop and moves the
 * location to its centre.
 */
@Composable
fun SimplePlaceCardList(viewModel: TravelPlannerViewModel) {
    LazyColumn {
        // getCloseRegions is called on every composition of the list. No key is given, so cards
        // are matched to regions by position, and an empty result shows no cards.
        items(viewModel.getCloseRegions()) { region ->
            Card(
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxWidth()
                    .clickable {
                        // Selection is set before the location moves to region.latLng, so anything
                        // reacting to the location change already sees the new region as selected.
                        viewModel.updateSelectedRegion(region)
                        viewModel.updateLocation(region.latLng)
                    },
                backgroundColor = if (region == viewModel.selectedRegion.value) colorResource(R.color.colorAccent) else Color.White,
                elevation = 4.dp
            ) {
                Text(region.name, Modifier.padding(8.dp), style = MaterialTheme.typography.h6)
            }
        }
    }
}
