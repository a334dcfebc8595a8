/*
 * Picks the dashboard content from the view model's selected tab. Every variant gets the same
 * merged list of places and the same items. When the selection is empty, a launched effect sets it
 * to "discover", which triggers a recomposition. After that, the bottom bar changes the selection.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import de.brarifen.android.base.model.IPlace
import de.brarifen.app.fragments.NewDashboardViewModel

/**
 * The dashboard: the tab chosen in the bottom bar (discover when none is chosen yet) over the
 * blog posts and experiences, the configured items and the location the view model holds.
 */
@Composable
fun MainDashboardScreen(viewModel: NewDashboardViewModel) {
    // The effect is keyed on the selection, so it reruns on every change. It writes only when the
    // selection is empty, so it settles after one update.
    LaunchedEffect(viewModel.selectedScreen.value) {
        if (viewModel.selectedScreen.value.isEmpty()) viewModel.updatesSelectedScreen("discover")
    }
    val iPlaces: List<IPlace> = viewModel.blogposts + viewModel.experiences
    Scaffold(bottomBar = { BottomNavigationBar(viewModel) {} }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            // Any other value, including the empty selection on the very first frame, shows the
            // discover content.
            when (viewModel.selectedScreen.value) {
                "plan" -> MainContentPlan(iPlaces = iPlaces, items = viewModel.items)
                "in-country" -> MainContentInCountry(iPlaces = iPlaces, items = viewModel.items, location = viewModel.location.value)
                else -> MainContentDiscover(iPlaces = iPlaces, items = viewModel.items, location = viewModel.location.value)
            }
        }
    }
}
