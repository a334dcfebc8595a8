/*
 * Renders one forecast entry as a rounded, elevated card whose column stacks the day label, the
 * time label, a weather icon loaded from the network and the temperature in Celsius, all centered
 * horizontally. The icon address comes from the entry's first weather condition combined with the
 * base URL the caller supplies.
 */
package de.brarifen.android.weather.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.weather.R
import de.brarifen.android.weather.model.WeatherForecastItem

/**
 * iconBaseUrl is not used directly; it is handed to iconMedium on the first weather condition to
 * build the image address.
 */
@Composable
fun WeatherForecastItemCard(item: WeatherForecastItem, iconBaseUrl: String) {
    // Only the first condition is shown; a null or empty weather list gives null here, so the
    // painter below gets a null model.
    val weatherForecastItem = item.weather?.firstOrNull()

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(32.dp),
        elevation = 4.dp,
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Day
            Text(
                text = stringResource(id = item.dayInWords()),
                style = MaterialTheme.typography.h6
            )

            // Time
            Text(
                text = item.timeInWords().let {
                    // When timeInWords returns exactly "NOW", the localized string replaces it;
                    // any other value is shown unchanged.
                    if (it == "NOW") stringResource(id = R.string.now) else it
                },
                style = MaterialTheme.typography.h6
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Weather Icon
            val painter: Painter = rememberAsyncImagePainter(weatherForecastItem?.iconMedium(iconBaseUrl))
            // The icon sits in a fixed 80 by 80 dp box, and ContentScale.Fit keeps its aspect
            // ratio inside that box.
            Image(
                painter = painter,
                contentDescription = item.dt_txt,
                modifier = Modifier
                    .height(80.dp)
                    .width(80.dp),
                contentScale = ContentScale.Fit
            )

            // Temperature
            Text(
                text = "${item.main?.tempSingle()}°C",
                style = MaterialTheme.typography.subtitle1
            )
        }
    }
}
