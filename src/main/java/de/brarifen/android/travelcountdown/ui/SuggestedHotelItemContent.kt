/*
 * Draws the suggested hotel at a list index as a place card in the view model's language. A tap
 * adds the hotel through HotelAddAction, and a long press runs NoOpHotelAction, which is
 * remembered once.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

class SuggestedHotelItemContent(
    private val items: List<*>,
    private val viewModel: TravelPlannerViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list is untyped, so any element that is not a BookingHotel throws ClassCastException
        // here, despite being passed as a place.
        val place = items[index] as BookingHotel
        IPlaceCard(
            place = place,
            lang = viewModel.lang,
            onClick = remember(viewModel, place) {
                // remember keyed on viewModel and place reuses one add action per hotel and builds
                // a new one when either key changes.
                HotelAddAction(viewModel, place)
            },
            onLongClick = remember { NoOpHotelAction },
            viewModel = viewModel
        )
    }
}
