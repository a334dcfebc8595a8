package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.travelcountdown.R

/**
 * Routes must be unique, since MainScreen registers one NavHost destination per route.
 */
enum class Screen (val route: String, val x: Int, val icon: Int) {
    TravelCountdownList(route = "TravelCountdownListScreen", x = R.string.countdown, icon = R.drawable.ic_access_time_black_24dp),
    PlanYourTrip(route = "PlanYourTripScreen", x = R.string.plan, icon = R.drawable.baseline_date_range_24),
    ItineraryOverview(route = "ItineraryOverviewScreen", x = R.string.itinerary, icon = R.drawable.ic_map_black_24dp),
    TravelStopPlanner(route = "TravelStopPlannerScreen", x = R.string.stops, icon = R.drawable.ic_hotel_black_24dp);
}
