package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Adds the hotel to the selected places and syncs the travel plan with the backend.
 */
internal class HotelAddAction(
    private val viewModel: TravelPlannerViewModel,
    private val hotel: BookingHotel,
) : () -> Unit {
    override fun invoke() {
        // Adds locally before syncing, so the backend update sees the new hotel.
        viewModel.addHotelToSelected(hotel)
        viewModel.updateTravelplanInBackend()
    }
}
