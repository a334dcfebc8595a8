package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/** Compose: remove hotel from travel plan, then persist changes server-side. */
internal class RemoveHotelAction(private val viewModel: TravelPlannerViewModel, private val hotel: BookingHotel) : () -> Unit {
    /**
     * Remove locally first so the backend update sends the shortened plan.
     */
    override fun invoke() {
        // Changes only the view model's selection; nothing is saved yet.
        viewModel.removeHotelFromSelected(hotel)
        // Persists the whole plan after the local removal.
        viewModel.updateTravelplanInBackend()
    }
}
