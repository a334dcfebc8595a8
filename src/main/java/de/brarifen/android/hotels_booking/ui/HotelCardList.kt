/*
 * Shows a hotel count and a scrollable list of hotel cards, nearest to the view model's location
 * first; tapping a card records it as the selected hotel, then navigates to the detail screen.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import de.brarifen.android.hotels_booking.R

@Composable
fun HotelCardList(viewModel: BookingHotelSearchViewModel) {

    // Re-sorted on every recomposition; sortedBy is stable, so hotels at equal distance keep their
    // original order.
    val sortedHotels = viewModel.hotels.sortedBy {
        it.getDistanceTo(viewModel.location.value)
    }

    Text(
        "${viewModel.hotels.size} " + stringResource(R.string.hotels),
        style = MaterialTheme.typography.h5
    )

    LazyColumn(
        modifier = Modifier.fillMaxHeight()
    ) {
        items(sortedHotels) { hotel ->
            val isFav = viewModel.favIds.contains(hotel.hotel_id)
            HotelCard(hotel, viewModel.location.value, isFav) {
                viewModel.updateSelectedHotel(hotel)
                viewModel.navController.navigate("HotelDetailScreen")
            }
        }
    }
}
