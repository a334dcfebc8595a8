/*
 * Renders the fences as a lazily composed scrolling list with one GeofenceCard per fence, passing
 * each the view model and current location; a remembered list state ties the column to a keyed
 * effect that resets scrolling.
 */
package de.brarifen.android.geofencing.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.geofencing.fragments.GeofencingFragmentViewModel
import de.brarifen.android.geofencing.model.Fence

@Composable
fun GeofenceList(
    viewModel: GeofencingFragmentViewModel,
    modifier: Modifier,
    fences : List<Fence>,
    location: LatLng
) {
    val listState = rememberLazyListState()
    // Jump back to the top whenever the list of fences changes
    LaunchedEffect(fences) {
        // Keys compare by equality, so an equal list on recomposition keeps the scroll position;
        // the effect also runs on first composition.
        listState.scrollToItem(0)
    }
    LazyColumn(
        state = listState, modifier = modifier
    ) {
        items(fences.size) { index ->
            val fence: Fence = fences[index]
            GeofenceCard(
                viewModel,
                fence,
                location,
                onClick = {
                },
                onLongClick = {

                }
            )
        }
    }
}
