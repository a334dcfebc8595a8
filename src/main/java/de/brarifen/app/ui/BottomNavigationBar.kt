/*
 * Draws a white bottom app bar with three tabs whose selection comes from the screen key held in
 * the view model. A click first calls onTabChange and then stores that tab's key, so the
 * highlighted tab is whichever key equals selectedScreen.value.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomAppBar
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.brarifen.app.fragments.NewDashboardViewModel

@Composable
fun BottomNavigationBar(model: NewDashboardViewModel, onTabChange: () -> Unit) {
    // The cutout shape only matters when a floating action button is docked into the bar; 50
    // percent corners make that notch round.
    BottomAppBar(backgroundColor = Color.White, cutoutShape = RoundedCornerShape(50)) {
        // Keys must match exactly what updatesSelectedScreen receives; any other stored value
        // leaves all three tabs unselected. Icons get no content description because the label
        // supplies the visible text.
        BottomNavigationItem(selected = model.selectedScreen.value == "discover",
            onClick = { onTabChange(); model.updatesSelectedScreen("discover") },
            icon = { Icon(Icons.Default.Search, "") },
            label = { Text("Discover", style = MaterialTheme.typography.overline) })
        BottomNavigationItem(selected = model.selectedScreen.value == "plan",
            onClick = { onTabChange(); model.updatesSelectedScreen("plan") },
            icon = { Icon(Icons.Default.Create, "") },
            label = { Text("Plan", style = MaterialTheme.typography.overline) })
        BottomNavigationItem(selected = model.selectedScreen.value == "in-country",
            onClick = { onTabChange(); model.updatesSelectedScreen("in-country") },
            icon = { Icon(Icons.Default.LocationOn, "") },
            label = { Text("In Country", style = MaterialTheme.typography.overline) })
    }
}
