/*
 * Shows forecast items as a horizontally scrolling lazy row with one WeatherForecastItemCard per
 * item; the two overloads differ only in where the list comes from.
 */
package de.brarifen.android.weather.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.brarifen.android.weather.fragments.WeatherViewModel
import de.brarifen.android.weather.model.WeatherForecastItem

@Composable
fun WeatherForecastItemCardList(
    viewModel: WeatherViewModel,
    iconBaseUrl: String,
    state: LazyListState = LazyListState(),
    ) {
    // Each card sits 4 dp from the next, and the row is inset 8 dp on both sides.
    LazyRow(
        modifier = Modifier.padding(start = 8.dp, end = 8.dp),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The !! throws a NullPointerException when the current weather has no forecast items,
        // while an empty list just renders no cards.
        items(viewModel.currentWeather.value.forecastItems!!) { item ->
            WeatherForecastItemCard(
                item,
                iconBaseUrl,
            )
        }
    }
}

/**
 * Same layout as the view-model overload, but the caller supplies the list, so no null check is
 * needed.
 */
@Composable
fun WeatherForecastItemCardList(
    items: List<WeatherForecastItem>,
    iconBaseUrl: String,
    state: LazyListState = LazyListState(),
    ) {
    LazyRow(
        modifier = Modifier.padding(start = 8.dp, end = 8.dp),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        items(items) { item ->
            WeatherForecastItemCard(
                item,
                iconBaseUrl,
            )
        }
    }
}
