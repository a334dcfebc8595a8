/*
 * Renders the headline forecast card in Jetpack Compose, showing a large temperature, a min–max
 * range and a 150 dp icon. Only the first entry of the response's forecast list is shown. A null
 * or empty list switches to a variant with fixed "UNKNOWN" texts and a bundled coffee drawable.
 * Otherwise the icon is loaded asynchronously with Coil from the first weather entry and the
 * caller's iconBaseUrl. Both branches use the same nested centred columns, so the card keeps its
 * shape either way.
 */
package de.brarifen.android.weather.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import de.brarifen.android.base.R
import de.brarifen.android.weather.model.ForecastResponseModel

@Composable
fun WeatherForecastItemCardMain(item: ForecastResponseModel, iconBaseUrl: String) {
    // The safe call plus firstOrNull gives null for both a missing and an empty forecast list, so
    // one check covers both cases.
    val forecastItem = item.forecastItems?.firstOrNull()

    if (forecastItem == null) {
        // No forecast available: show a placeholder card
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The inner Column has no width modifier, so it wraps its content and is centred by
            // the full-width outer Column.
            Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "UNKNOWN",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.h2
                )
                Text(
                    text = "UNKNOWN",
                    style = MaterialTheme.typography.subtitle1
                )
                Image(painter = painterResource(R.drawable.ic_coffee_black_24dp),
                    contentDescription = "",
                    modifier = Modifier.height(150.dp).width(150.dp),
                    contentScale = ContentScale.Fit)
            }
        }
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // Shows "N/A" when main or its temperature is null; otherwise the unit is
                // appended, so a value of 21 renders as 21°C.
                Text(
                    text = if (forecastItem.main?.tempSingle() != null) forecastItem.main!!.tempSingle() + "°C" else "N/A",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.h2
                )
                // Both bounds must be present or the whole line becomes "N/A"; for example, 15 and
                // 23 give "15°C - 23°C".
                Text(
                    text = if (forecastItem.main?.tempMinSingle() != null && forecastItem.main?.tempMaxSingle() != null) forecastItem.main?.tempMinSingle() + "°C - " + forecastItem.main?.tempMaxSingle() + "°C" else "N/A",
                    style = MaterialTheme.typography.subtitle1
                )
                // Only the first weather entry supplies the icon; a null or empty weather list
                // falls back to the coffee placeholder.
                val weatherEntry = forecastItem.weather?.firstOrNull()
                // The forecast's dt_txt doubles as the icon's content description.
                Image(painter = if (weatherEntry != null) rememberAsyncImagePainter(model = weatherEntry.iconLarge(iconBaseUrl)) else painterResource(R.drawable.ic_coffee_black_24dp),
                    contentDescription = forecastItem.dt_txt,
                    modifier = Modifier.height(150.dp).width(150.dp),
                    contentScale = ContentScale.Fit)
            }
        }
    }
}
