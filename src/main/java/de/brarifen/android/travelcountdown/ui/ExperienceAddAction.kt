package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.tours.model.Experience
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Adds the experience to the selected places and syncs the travel plan with the backend.
 */
internal class ExperienceAddAction(
    private val viewModel: TravelPlannerViewModel,
    private val experience: Experience,
) : () -> Unit {
    override fun invoke() {
        // The experience is added locally first so the following sync includes it.
        viewModel.addExperienceToSelected(experience)
        viewModel.updateTravelplanInBackend()
    }
}
