/*
 * Shows the view model's items in a scrolling list and jumps to the first item still open relative
 * to the travel plan's start date. Tapping a card stores that item as selected and navigates to
 * the item screen.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember

import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

@Composable
fun TravelcountdownItemList(viewModel: TravelPlannerViewModel) {
    // The sort runs inside derivedStateOf, so it is redone only when state read here changes, with
    // the largest showBeforeEta first.
    val sortedItems = remember { derivedStateOf { viewModel.items.sortedByDescending { it.showBeforeEta } } }
    val listState = rememberLazyListState()
    // First non-passed event
    val firstOpenIndex = remember {
        derivedStateOf {
            sortedItems.value.indexOfFirst {
                it.stillOpen(viewModel.travelPlan.value.startDateUnix())
            }
        }
    }
    // Keyed on the index, so the effect scrolls again only when it changes. A value of -1 means no
    // item is open, and the scroll position is left alone.
    LaunchedEffect(firstOpenIndex.value) {
        if (firstOpenIndex.value != -1) {
            listState.scrollToItem(firstOpenIndex.value)
        }
    }
    LazyColumn(state = listState) {
        items(sortedItems.value) { item ->
            val startDateUnix = viewModel.travelPlan.value.startDateUnix()
            TravelcountdownItemCard(item, startDateUnix) {
                viewModel.setSelectedItem(item)
                viewModel.navController.navigate("TravelCountdownItemScreen")
            }
        }
    }
}
