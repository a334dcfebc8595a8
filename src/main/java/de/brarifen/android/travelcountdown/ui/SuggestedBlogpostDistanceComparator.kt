/*
 * Sorts suggested blog posts nearest first. Each comparison casts both arguments to Post and
 * measures each post's distance to the location of the view model's selected travel stop. A list
 * holding anything but Post throws ClassCastException during the sort.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelStop

/** Orders posts by their distance to the selected travel stop. */
class SuggestedBlogpostDistanceComparator(private val viewModel: TravelPlannerViewModel) :
    Comparator<Any> {
    /**
     * The selected stop is read on every comparison, so changing it mid-sort breaks ordering
     * consistency; a null or non-TravelStop value throws.
     */
    override fun compare(first: Any, second: Any): Int {
        // compareValues orders the two distances ascending, e.g. distances 2 and 5 give a negative
        // result, so the first post sorts ahead.
        return compareValues(
            (first as Post).getDistanceTo((viewModel.selectedTravelStop.value as TravelStop).location),
            (second as Post).getDistanceTo((viewModel.selectedTravelStop.value as TravelStop).location)
        )
    }
}
