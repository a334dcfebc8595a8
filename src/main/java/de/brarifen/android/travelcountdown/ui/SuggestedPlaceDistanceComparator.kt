/*
 * Sorts suggested places nearest first. Each comparison casts both arguments to Place and measures
 * each one's distance to the location of the view model's selected travel stop. Other elements
 * throw ClassCastException during the sort.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelStop

/** Orders places by their distance to the selected travel stop. */
class SuggestedPlaceDistanceComparator(private val viewModel: TravelPlannerViewModel) :
    Comparator<Any> {
    /**
     * The selected stop is read on every comparison, so changing it mid-sort breaks ordering
     * consistency; a null or non-TravelStop value throws.
     */
    override fun compare(first: Any, second: Any): Int {
        // compareValues orders the two distances ascending, e.g. distances 6 and 2 give a positive
        // result, so the second place sorts ahead.
        return compareValues(
            (first as Place).getDistanceTo((viewModel.selectedTravelStop.value as TravelStop).location),
            (second as Place).getDistanceTo((viewModel.selectedTravelStop.value as TravelStop).location)
        )
    }
}
