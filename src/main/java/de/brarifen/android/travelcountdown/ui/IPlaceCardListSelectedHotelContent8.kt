package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Renders one BookingHotel card for the given index of a lazy list of hotels.
 */
internal class IPlaceCardListSelectedHotelContent8(private val items: List<BookingHotel>,
                                                   private val viewModel: TravelPlannerViewModel) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyScope: LazyItemScope, i: Int) {
        val item = items[i]

        IPlaceCard(iPlace = item,
            lang = viewModel.lang,
            onClickCard = remember(viewModel, item) { IPlaceCardListSelected2Place(viewModel, item) },
            onClickPointBtn = IPlaceCardListSelected2Noop,
            viewModel = viewModel
        )
    }
}
