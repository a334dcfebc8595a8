/*
 * Draws the suggested place at a list index as a place card in the view model's language. A tap
 * adds the place to the selection and stores the plan, and a long press does nothing.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

class SuggestedPlaceItemContent(
    private val items: List<*>,
    private val viewModel: TravelPlannerViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list is untyped, so any element that is not a Place throws ClassCastException here;
        // index must lie within the list bounds.
        val place = items[index] as Place
        IPlaceCard(
            place = place,
            lang = viewModel.lang,
            onClick = remember(viewModel, place) {
                // remember keyed on viewModel and place reuses one PlaceAddAction while both stay
                // the same.
                PlaceAddAction(viewModel, place)
            },
            onLongClick = remember { NoOpSuggestedPlaceAction },
            viewModel = viewModel
        )
    }
}
