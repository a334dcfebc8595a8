/*
 * Sorts suggested hotels nearest first. Each comparison casts both arguments to BookingHotel and
 * measures each one's distance to the location of the view model's selected travel stop. Other
 * elements throw ClassCastException during the sort.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelStop

/** Orders hotels by their distance to the selected travel stop. */
class SuggestedHotelDistanceComparator(private val viewModel: TravelPlannerViewModel) :
    Comparator<Any> {
    /**
     * The selected stop is read on every comparison, so changing it mid-sort breaks ordering
     * consistency; a null or non-TravelStop value throws here.
     */
    override fun compare(first: Any, second: Any): Int {
        // compareValues orders the two distances ascending, e.g. distances 1 and 9 give a negative
        // result, so the first hotel sorts ahead.
        return compareValues(
            (first as BookingHotel).getDistanceTo((viewModel.selectedTravelStop.value as TravelStop).location),
            (second as BookingHotel).getDistanceTo((viewModel.selectedTravelStop.value as TravelStop).location)
        )
    }
}
