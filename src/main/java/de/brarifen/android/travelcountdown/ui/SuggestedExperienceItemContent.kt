/*
 * Draws the suggested experience at a list index as a place card in the view model's language. A
 * tap adds it through ExperienceAddAction, and a long press runs NoOpExperienceAction, which is
 * remembered once for the whole composition.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Renders a suggested experience as a place card.
 */
internal class SuggestedExperienceItemContent(
    private val items: List<*>,
    private val viewModel: TravelPlannerViewModel,
) {
    /**
     * The index must lie within items, or the lookup throws IndexOutOfBoundsException; scope is
     * not read.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
      // The cast fails if the list holds anything other than Experience at this index.
      val experience = items[index] as Experience
      // remember keyed on viewModel and experience keeps one action per item, so the card is not
      // handed a new lambda on every recomposition; a new key builds a new action.
      IPlaceCard(
          place = experience,
          lang = viewModel.lang,
          onClick = remember(viewModel, experience) { ExperienceAddAction(viewModel, experience) },
          onLongClick = remember { NoOpExperienceAction },
          viewModel = viewModel,
      )
    }
}
