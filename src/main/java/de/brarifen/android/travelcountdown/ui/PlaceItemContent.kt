/*
 * Draws the selected place at a list index as a place card. A tap removes that place through the
 * view model, and a long press runs NoOpPlaceAction.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Renders one Place card for the given index of a lazy list of places.
 */
internal class PlaceItemContent(private val items: List<Place>,
                                                    private val viewModel: TravelPlannerViewModel) {
    @Composable
    operator fun invoke(lazyScope: LazyItemScope, i: Int) {
        // Throws IndexOutOfBoundsException when i lies outside items; lazyScope is not read.
        val item = items[i]

        IPlaceCard(
            place = item,
            lang = viewModel.lang,
            onClick = remember(viewModel, item) { RemovePlaceAction(viewModel, item) },
            onLongClick = NoOpPlaceAction,
            viewModel = viewModel
        )
    }
}
