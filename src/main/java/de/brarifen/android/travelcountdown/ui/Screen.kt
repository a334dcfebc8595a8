/*
 * Lists the four main destinations, each pairing a navigation route with a string resource title
 * and a drawable icon; MainScreen registers these routes and starts at TravelCountdownList.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.travelcountdown.R

enum class Screen (val route: String, val title: Int, val icon: Int) {
    TravelCountdownList(route = "TravelCountdownListScreen", title = R.string.countdown, icon = R.drawable.ic_access_time_black_24dp),
    PlanYourTrip(route = "PlanYourTripScreen", title = R.string.plan, icon = R.drawable.baseline_date_range_24),
    ItineraryOverview(route = "ItineraryOverviewScreen", title = R.string.itinerary, icon = R.drawable.ic_map_black_24dp),
    TravelStopPlanner(route = "TravelStopPlannerScreen", title = R.string.stops, icon = R.drawable.ic_hotel_black_24dp);
}
