/*
 * Draws the hotel at a list index as a place card. A tap removes that hotel through the view
 * model, and a long press runs NoOpHotelAction.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Renders one BookingHotel card for the given index of a lazy list of hotels.
 */
internal class HotelItemContent(private val items: List<BookingHotel>,
                                                   private val viewModel: TravelPlannerViewModel) {
    @Composable
    operator fun invoke(lazyScope: LazyItemScope, i: Int) {
        // Throws IndexOutOfBoundsException when i lies outside items; lazyScope is not read.
        val item = items[i]

        IPlaceCard(place = item,
            lang = viewModel.lang,
            onClick = remember(viewModel, item) { RemoveHotelAction(viewModel, item) },
            onLongClick = NoOpHotelAction,
            viewModel = viewModel
        )
    }
}
