/*
 * Lays out the tours map screen as a Scaffold whose content is the full-screen map and whose
 * floating button, placed at the start edge, narrows the view model's selected tour places to the
 * first one GeoUtil returns for the current location. The map and the button share the one view
 * model passed in.
 */
package de.brarifen.android.tours.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.tours.R
import de.brarifen.android.tours.fragments.ToursFragmentViewModel

@Composable
internal fun MapFragmentMainScreen(viewModel: ToursFragmentViewModel) {
    // The accent color is resolved here during composition, because colorResource is itself
    // composable and cannot be called from inside the click handler.
    val colorAccent = colorResource(id = R.color.colorAccent)

    Scaffold(
            floatingActionButton = {
                FloatingActionButton(
                        modifier = Modifier.padding(bottom = 32.dp),
                        onClick = {
                            // Select the tour place closest to the current location
                            val nearestPlaces = GeoUtil().determineNearestPlaces(viewModel.location.value, viewModel.selectedTourPlaces, 1)
                            if (nearestPlaces.isNotEmpty()) {
                                // Replaces the whole selection with a one-element list, so if
                                // three places were selected, only the first returned place stays
                                // selected.
                                viewModel.updateSelectedPlaces(listOf(nearestPlaces.firstOrNull() ?: return@FloatingActionButton))
                            } else {
                                // When the result is empty, the selection is left untouched and
                                // only an error is logged.
                                Log.e("MonaLisaApp", "No places found!")
                            }
                        },
                        backgroundColor = colorAccent
                ) {
                    Icon(Icons.Filled.CenterFocusStrong, "")
                }
            },
            floatingActionButtonPosition = FabPosition.Start,
            content = { paddingValues ->
                Column(
                        modifier = Modifier.padding(paddingValues),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                    // The scaffold's padding values are applied to the Column that holds the map.
                    FullscreenMapScreen(viewModel = viewModel)
                }
            }
    )
}
