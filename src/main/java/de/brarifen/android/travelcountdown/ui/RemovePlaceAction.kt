package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/** Compose: remove place from travel plan, then persist changes server-side. */
internal class RemovePlaceAction(private val viewModel: TravelPlannerViewModel, private val place: Place) : () -> Unit {
    /**
     * Remove locally first so the backend update sends the plan without this place.
     */
    override fun invoke() {
        viewModel.removePlaceFromSelected(place)
        // Persists the whole plan once the place is gone locally.
        viewModel.updateTravelplanInBackend()
    }
}
