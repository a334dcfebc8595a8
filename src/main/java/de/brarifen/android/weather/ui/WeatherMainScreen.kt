/*
 * Switches between two views on one local flag. While the flag is set, it shows the location
 * picker. Otherwise, it shows a centred, scrolling column with items spaced 16 dp apart. The
 * button sets the flag and the picker's callback clears it, which is the only link between the two
 * views. Whichever location is picked, the forecast always comes from the view model's
 * currentWeather, read once per composition.
 */
package de.brarifen.android.weather.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.weather.R
import de.brarifen.android.weather.fragments.WeatherViewModel

/**
 * The weather screen: the forecast for the view model's location (main card, card list, sunrise and
 * sunset), and a button with the city name that opens the location picker in place of the forecast.
 */
@Composable
fun WeatherMainScreen(viewModel: WeatherViewModel) {
    // remember keeps the flag across recompositions only. It is lost when the composition is
    // rebuilt, which returns the screen to the forecast.
    var pickLocation by remember { mutableStateOf(false) }
    val forecast = viewModel.currentWeather.value

    if (pickLocation) {
        // Picking a region or a point refetches; closing only returns to the forecast.
        PickLocationDialog(viewModel = viewModel, onLocationPicked = { pickLocation = false })
    } else {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TextButton(onClick = { pickLocation = true }) {
                Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null)
                // Until a forecast with a city arrives, the button shows the pick-location text
                // instead of a city name.
                Text(text = forecast.city?.name ?: stringResource(R.string.pick_location))
            }
            // The main card is always drawn, even before the forecast has any slots.
            WeatherForecastItemCardMain(forecast, viewModel.iconBaseUrl)
            // The list overload reads the forecast list with !!, so it is shown only once there is one.
            if (forecast.forecastItems != null) {
                WeatherForecastItemCardList(viewModel, viewModel.iconBaseUrl)
            }
            // Sunrise and sunset appear only once the forecast has a city.
            forecast.city?.let { SunriseSunsetWidget(it) }
        }
    }
}
