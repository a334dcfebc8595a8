package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Renders one Place card for the given index of a lazy list of places.
 */
internal class IPlaceCardListSelectedPlaceContent4(private val items: List<Place>,
                                                    private val viewModel: TravelPlannerViewModel) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyScope: LazyItemScope, i: Int) {
        val item = items[i]

        IPlaceCard(
            iPlace = item,
            lang = viewModel.lang,
            onClickCard = remember(viewModel, item) { IPlaceCardListSelected1Place(viewModel, item) },
            onClickPointBtn = IPlaceCardListSelected1Noop,
            viewModel = viewModel
        )
    }
}
