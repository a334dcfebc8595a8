/*
 * Shows a location picker that stacks a map above a tappable list of the view model's regions,
 * with a close icon floating over the top-right corner. Tapping a region, or whatever the map
 * reports through the same callback, ends in onLocationPicked, which the caller uses to dismiss
 * the dialog.
 */
package de.brarifen.android.weather.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import de.brarifen.android.weather.fragments.WeatherViewModel

@Composable
internal fun PickLocationDialog(modifier: Modifier = Modifier, viewModel: WeatherViewModel, onLocationPicked: () -> Unit) {
    Box {
        Column {
            // With weights 1 and 0.4 the map gets 1/1.4, about 71 percent of the column height,
            // and the region list the remaining 29 percent.
            PickLocationMap(Modifier.weight(1f), viewModel, onLocationPicked)
            Row(Modifier.weight(0.4f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                LazyColumn {
                    items(viewModel.regions) { region ->
                        Text(
                            text = region.name,
                            modifier = Modifier.clickable(onClick = RegionPickAction(viewModel, region, onLocationPicked))
                        )
                    }
                }
            }
        }
        // Declared after the Column inside the Box, so it is drawn on top of the map; tapping it
        // only calls onLocationPicked, leaving the location unchanged.
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", modifier = Modifier
            .clickable(onClick = { onLocationPicked() })
            .align(Alignment.TopEnd)
            .padding(
                top = 16.dp, end = 16.dp
            )
            .size(48.dp), tint = Color.Black)
    }
}
