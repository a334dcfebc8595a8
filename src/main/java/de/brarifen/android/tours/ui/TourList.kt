/*
 * Shows tours as a scrolling list of cards, each marked with whether the user owns the tour's SKU,
 * and reports a tapped card by its tour id, scrolling back to the top whenever a new list arrives.
 */
package de.brarifen.android.tours.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.base.BaseApp
import de.brarifen.android.tours.model.Tour

@Composable
fun TourList(modifier: Modifier, locale: String, tours: List<Tour>, location: LatLng,  onTourSelected: (Long) -> Unit) {
    val context = LocalContext.current
    // Remembered across recompositions so that the LaunchedEffect and the LazyColumn work on the
    // same scroll position.
    val listState = rememberLazyListState()

    // jump back to the top whenever the list of tours changes
    LaunchedEffect(tours) {
        listState.scrollToItem(0)
    }

    LazyColumn(modifier = modifier,state = listState) {
        // Cards are built by index; a tour without a SKU is checked as an empty string.
        items(tours.size, itemContent =  {
            val tour = tours[it]
            TourCard(
                tour,
                (context.applicationContext as BaseApp).dataManager!!.userOwns(tour.iap_sku ?: ""),
                locale, location,
                {onTourSelected(tour.id)},
                {})
        })
    }

}
