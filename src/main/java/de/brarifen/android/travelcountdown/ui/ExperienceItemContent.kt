/*
 * Renders the experience at a lazy list index as a card whose remove callback drops it from the
 * view model's selection and then saves the plan to the backend.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import de.brarifen.android.tours.model.Experience
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Lazy list item content: shows a selected experience as a card that can be removed.
 */
class ExperienceItemContent(private val items: List<Any?>, private val viewModel: TravelPlannerViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException unless the element at index is an Experience.
        val experience = items[index] as Experience
        // Keying remember on viewModel and experience reuses one remove callback across
        // recompositions until either changes.
        IPlaceCard(
            experience,
            viewModel.lang,
            remember(viewModel, experience) { RemoveExperienceAction(viewModel, experience) },
            remember { NoOpExperienceAction },
            viewModel
        )
    }
}
