/*
 * Tap handler for suggested place cards. It adds its place to the view model's selection, then
 * asks the view model to store the whole travel plan in the backend.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Click handler that adds the place to the selection, then saves the plan.
 */
internal class PlaceAddAction(private val viewModel: TravelPlannerViewModel, private val p: Place): ()-> Unit {
    override fun invoke() {
        // Runs before the backend update so the saved plan includes this place.
        viewModel.addPlaceToSelected( p )

        // update travel plan object in backend
        viewModel.updateTravelplanInBackend()
    }

}
