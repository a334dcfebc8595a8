package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.tours.model.Experience
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/** Compose: remove experience from travel plan, then persist changes server-side. */
internal class RemoveExperienceAction(private val viewModel: TravelPlannerViewModel, private val experience: Experience) : () -> Unit {
    /**
     * Local removal must come before the backend update, or the removed experience is saved again.
     */
    override fun invoke() {
        viewModel.removeExperienceFromSelected(experience)
        // Sends the updated plan after the experience has left the selection.
        viewModel.updateTravelplanInBackend()
    }
}
