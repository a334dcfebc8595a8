/*
 * Stacks a map of the hotel results above the hotel card list, and both read the one view model
 * passed in, so they show the same search state.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun HotelsListScreen(viewModel: BookingHotelSearchViewModel) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The map is fixed at 200 dp tall, with an 8 dp gap before the card list.
        ShowHotelsMap(Modifier.height(200.dp), viewModel)
        Spacer(Modifier.height(8.dp))
        HotelCardList(viewModel)
    }
}

@Preview
@Composable
fun PreviewHotelListScreenScreen() {
    // viewModel() creates or reuses the instance scoped to the preview's owner, through the
    // default factory.
    val viewModel: BookingHotelSearchViewModel = viewModel()
    HotelsListScreen(viewModel)
}
