/*
 * Draws a bottom app bar with one tab for each Screen entry whose name is in a fixed list. The
 * current route comes from the view model's NavController through currentRoute, which observes the
 * back stack as state, so the bar recomposes after each navigation. The tab whose route matches is
 * drawn in the accent color and the others in white. Tapping a tab navigates to that screen's
 * route.
 */
package de.brarifen.android.aurora.ui

import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.fragments.AuroraViewModel

@Composable
fun BottomNavigationBar(viewModel : AuroraViewModel) {
    val primaryDarkColor = colorResource(R.color.colorPrimaryDark)
    val accentColor = colorResource(R.color.colorAccent)
    BottomAppBar(containerColor = primaryDarkColor) {
        val currentRoute = currentRoute(navController = viewModel.navController)
        // Tabs appear in Screen.entries declaration order, not in the order of this
        // comma-separated list, and any name missing from Screen is simply skipped.
        Screen.entries.filter { s: Screen -> "AuroraMapScreen,NoaaAuroraForecastScreen,VedurCloudForecastScreen".split(",").contains(s.name) }.forEach { screen ->
            val selected = currentRoute == screen.route
            NavigationBarItem(
                selected = selected,
                onClick = {
                    viewModel.navController.navigate(screen.route) {
                        // Popping to the graph's start destination keeps the back stack at the
                        // start destination plus one tab, so switching tabs does not grow it.
                        popUpTo(viewModel.navController.graph.findStartDestination().id)
                        // Re-tapping the tab that is already shown reuses the top entry instead of
                        // pushing a duplicate.
                        launchSingleTop = true
                    }
                },
                icon = {
                    Icon(
                        painter = painterResource(screen.icon),
                        contentDescription = screen.name,
                        tint = if(currentRoute != screen.route) Color.White else accentColor
                    )
                },
                label = {
                    Text(
                        text = stringResource(screen.title),
                        color = if(currentRoute == screen.route) accentColor else Color.White
                    )
                }
            )
        }
    }
}

@Composable
fun currentRoute(navController: NavController): String? {
    // Before any entry exists the value is null, so no tab is selected.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    return navBackStackEntry?.destination?.route
}
