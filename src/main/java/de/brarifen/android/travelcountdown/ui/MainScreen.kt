/*
 * Builds the app's top-level layout: a scaffold with a bottom navigation bar and a nav host that
 * maps each route string to its screen, with every screen sharing one view model. The nav
 * controller is created here and stored on the view model, so other composables can navigate
 * through it.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

@Composable
fun MainScreen(viewModel: TravelPlannerViewModel) {
    val navController = rememberNavController()
    // This runs on every recomposition; rememberNavController returns the same controller each
    // time, so the view model keeps the one this NavHost uses.
    viewModel.navController = navController
    Scaffold(
        bottomBar = {
            BottomNavigationBar(viewModel)
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.TravelCountdownList.route,
            modifier = Modifier.padding(innerPadding)
        ){
            composable(route = Screen.TravelCountdownList.route) {
                TravelCountdownListScreen(viewModel)
            }
            composable(route = Screen.PlanYourTrip.route) {
                PlanYourTripScreen(viewModel)
            }
            composable(route = Screen.ItineraryOverview.route) {
                ItineraryOverviewScreen(viewModel)
            }
            composable(route = Screen.TravelStopPlanner.route) {
                TravelStopPlannerScreen(viewModel)
            }
            // This route is a literal string, not a Screen entry, so calls that navigate here must
            // use exactly this text.
            composable(route = "TravelCountdownItemScreen") {
                TravelCountdownItemScreen(viewModel)
            }
        }
    }
}
