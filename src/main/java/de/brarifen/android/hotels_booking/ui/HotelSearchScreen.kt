/*
 * Shows a map for choosing a location, a radius control and a search button, all backed by one
 * view model. The radius is kept as a string inside `hotelSearch`. Each control writes back a
 * modified copy through `updateHotelSearch`. The nearby-hotel count is refreshed after each button
 * tap, but only once a slider drag ends.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.brarifen.android.hotels_booking.R

/**
 * Reads `hotelSearch` and `buttonTxt` from the view model on every recomposition, so any change to
 * them updates the label, slider and button text.
 */
@Composable
fun HotelSearchScreen(viewModel: BookingHotelSearchViewModel) {

    Column(
        modifier = Modifier.padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(text = stringResource(R.string.long_tap_a_location_on_the_map_to_set_the_pin_then_select_the_radius_to_search_within))

        // `weight(1f)` gives the map all vertical space left after the fixed-height text, slider
        // row and button.
        PickLocationMap(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            viewModel = viewModel
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Shows the stored radius string as it is, followed by "km", e.g. "25" shows as "(25km)".
        Text(text = stringResource(R.string.radius) + " (" + viewModel.hotelSearch.value.radius + "km)")

        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decrements and clamps to at least 1, the slider's lower bound, so "1" stays "1". The
            // count is refreshed right away because a tap is a finished change.
            IconButton(onClick = {
                viewModel.updateHotelSearch(
                    viewModel.hotelSearch.value.copy(
                        radius = (viewModel.hotelSearch.value.radius.toInt() - 1).coerceAtLeast(1)
                            .toString()
                    )
                )
                viewModel.updateNearbyHotelCount()
            }) { Text("-") }
            Spacer(modifier = Modifier.width(4.dp))
            // `onValueChange` truncates the float, so 37.8 is stored as "37". Counting is left to
            // `onValueChangeFinished`, which avoids a refresh on every drag step.
            Slider(
                value = viewModel.hotelSearch.value.radius.toFloat(),
                onValueChange = {
                    viewModel.updateHotelSearch(viewModel.hotelSearch.value.copy(radius = it.toInt().toString()))
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                valueRange = 1f..250f,
                onValueChangeFinished = { viewModel.updateNearbyHotelCount() }
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Increments and clamps to at most 250, the slider's upper bound, so "250" stays
            // "250".
            IconButton(onClick = {
                viewModel.updateHotelSearch(
                    viewModel.hotelSearch.value.copy(
                        radius = (viewModel.hotelSearch.value.radius.toInt() + 1).coerceAtMost(250)
                            .toString()
                    )
                )
                viewModel.updateNearbyHotelCount()
            }) {
                Text("+")
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Starts the search with whatever location and radius `hotelSearch` holds at tap time.
        Button(
            onClick = { viewModel.searchHotels() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.colorAccent))
        ) {
            Text(viewModel.buttonTxt.value)
        }
    }
}

/**
 * Previewing function for Composable [HotelSearchScreen].
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
fun PreviewHotelSearchScreen() {
    // `viewModel()` gets an instance from the composition's view model store, creating it with the
    // default factory if needed.
    HotelSearchScreen(viewModel())
}
