/*
 * Wraps removing one place from the selected stop, followed by a backend update of the travel
 * plan, as a callback that takes no arguments.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

internal class PlaceRemovalAction(private val viewModel: TravelPlannerViewModel, private val place: Place): Function0<Unit> {
    override fun invoke() {
        viewModel.removePlaceFromSelected(place)
        viewModel.updateTravelplanInBackend()
    }
}
