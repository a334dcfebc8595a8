/*
 * Shows a rounded light-gray panel with three lines for today's forecast, sunrise and sunset. Each
 * value comes from the view model's forecasts and is inserted into a string resource template.
 * When today() returns null, an empty string is inserted instead.
 */
package de.brarifen.android.aurora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.fragments.AuroraViewModel

@Composable
fun ForecastInfoBox(modifier: Modifier = Modifier, viewModel: AuroraViewModel) {
    val context = LocalContext.current
    // The Surface clips its content to the large shape, so the gray column behind it gets rounded
    // corners.
    Surface(modifier = modifier, shape = MaterialTheme.shapes.large) {
        Column(
            modifier = Modifier.background(Color.LightGray),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // today() is evaluated separately for each of the three lines. getForecastText needs
            // the Context captured above.
            Text(stringResource(
                R.string.forecast,
                viewModel.forecasts.value.today()?.getForecastText(context) ?: ""
            ), modifier = Modifier.padding(start = 8.dp, top = 4.dp, end = 8.dp))
            // The vertical padding is 4dp above the first line, 2dp between lines and 4dp below
            // the last line.
            Text(stringResource(
                R.string.sunrise,
                viewModel.forecasts.value.today()?.sunriseString ?: ""
            ), modifier = Modifier.padding(start = 8.dp, top = 2.dp, end = 8.dp, bottom = 2.dp))
            Text(stringResource(
                R.string.sunset,
                viewModel.forecasts.value.today()?.sunsetString ?: ""
            ), modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 4.dp))
        }
    }

}
