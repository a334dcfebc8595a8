/*
 * Draws a bottom bar with one item per Screen entry and highlights the item whose route matches
 * the current destination. A click saves the travel plan through the view model, then navigates
 * with the view model's NavController. Each navigation pops back to the graph's start destination,
 * so switching tabs does not pile up entries on the back stack.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

@Composable
fun BottomNavigationBar(viewModel: TravelPlannerViewModel) {
    val navigationIndicatorBackgroundColor = colorResource(id = R.color.colorPrimaryDark)
    val selectedColor = colorResource(id = R.color.colorAccent)

    BottomNavigation(
        backgroundColor = navigationIndicatorBackgroundColor
    ) {
        // Read as Compose state, so every navigation recomposes the bar and moves the highlight;
        // while it is null, no item is selected.
        val currentRoute = currentRoute(viewModel.navController)

        // The options lambda runs when navigate builds its options, so the backend update fires on
        // every click, even on the tab already shown. Unselected icons and labels are white and
        // the selected one takes the accent color.
        Screen.entries.forEach { screen ->
            BottomNavigationItem(
                selected = currentRoute == screen.route,
                onClick = {
                    viewModel.navController.navigate(screen.route) {
                        // Update planned travel in backend
                        viewModel.updateTravelplanInBackend()

                        // Reset the navigation stack to the start destination
                        popUpTo(viewModel.navController.graph.findStartDestination().id)
                        // Avoid multiple copies of the same destination
                        launchSingleTop = true
                    }
                },
                icon = {
                    Icon(
                        painter = painterResource(id = screen.icon),
                        contentDescription = screen.name,
                        tint = if (currentRoute != screen.route) Color.White else selectedColor
                    )
                },
                label = {
                    Text(
                        text = stringResource(screen.title),
                        color = if (currentRoute == screen.route) selectedColor else Color.White
                    )
                }
            )
        }
    }
}

@Composable
fun currentRoute(navController: NavController): String? {
    // Null when the back stack has no entry or the destination has no route.
    return navController.currentBackStackEntryAsState().value?.destination?.route
}
